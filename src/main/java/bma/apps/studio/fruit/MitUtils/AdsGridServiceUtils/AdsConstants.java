/*
 * String constants shared by the ad loaders and the exit dialog: the ad path appended to the
 * server base URL, the form field names, the ad type values each class sends, and the UTF-8 form
 * content type used by every request body.
 */
package bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils;

public class AdsConstants {

    public static final String GET_AD_PATH = "getad.php";

	public static final String PARAM_PACKAGE_NAME = "packagename";
	public static final String PARAM_AD_TYPE = "adtype";

    public static final String AD_TYPE_1 = "1";
    public static final String AD_TYPE_2 = "2";
    public static final String AD_TYPE_5 = "5";
    public static final String AD_TYPE_3 = "3";

	public static final String PARAM_FROM_PACKAGE = "frompackagename";
	public static final String PARAM_CLICKED_PACKAGE = "clickedpackagename";
	public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";


}
