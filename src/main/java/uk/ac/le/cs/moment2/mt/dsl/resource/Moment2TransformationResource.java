package uk.ac.le.cs.moment2.mt.dsl.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * A .moment2 file: loading parses it into a Moment2Root, whose names getParser().doLinking()
 * then resolves. A syntax error fails the load with an IOException that names its line.
 */
public class Moment2TransformationResource extends ResourceImpl {

	private Moment2TransformationParser parser_;

	public Moment2TransformationResource(URI uri) {
		super(uri);
	}

	public Moment2TransformationParser getParser() {
		return parser_;
	}

	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		parser_ = new Moment2TransformationParser(this);
		getContents().add(parser_.parse(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8)));
	}
}
