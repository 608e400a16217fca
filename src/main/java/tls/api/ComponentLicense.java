package tls.api;

import java.util.Map;

/**
 * The licence that a component acquired. Annotation holds the keys named in TOSConstants.
 */
public class ComponentLicense {

	public String Name;
	public Map<String, Integer> Resource;
	public Map<String, String> Annotation;

	@Override
	public String toString() {
		return "ComponentLicense{Name=" + Name + ", Resource=" + Resource + ", Annotation=" + Annotation + "}";
	}
}
