/**
 * Enumeration of TMX entities
 */
public interface TMXEntities {
	/**
	 * Interface fields are implicitly public, static and final, so implementing classes can use
	 * these element names unqualified.
	 */
	public final String XML_ENT_TMX = "tmx";
	public final String XML_ENT_HEADER = "header";
	public final String XML_ENT_BODY = "body";
	public final String XML_ENT_TUV = "tuv";
	public final String XML_ENT_TU = "tu";
	public final String XML_ENT_PROP = "prop";
	public final String XML_ENT_SEG = "seg";
}
