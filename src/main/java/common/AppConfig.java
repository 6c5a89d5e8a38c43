/*
 * Static site settings; certPath is not final, so tests can swap it at runtime.
 */
package common;

public class AppConfig {

    // H5站点地址
    public static final String baseUrl = "http://localhost:8080";

    // 站点证书在assets中的路径
    public static String certPath = "";
}
