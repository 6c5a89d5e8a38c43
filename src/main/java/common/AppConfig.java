package common;

/****
 * 应用配置
 ***/
public class AppConfig {

    // 商城H5站点地址，发布前改为药房站点
    public static final String baseUrl = "http://localhost:8080";

    // 站点证书在assets中的路径，为空时不信任任何证书错误
    public static String certPath = "";
}
