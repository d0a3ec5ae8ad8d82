/*
 * Maps each of four LoginType values to a BaseLogin implementation class and gets the instance for
 * that class from ServiceLocator.
 */
package app.account;

import app.core.locator.ServiceLocator;
import app.core.login.LoginType;
import app.login.BaseLogin;
import app.login.FacebookLogin;
import app.login.GoogleLogin;
import app.login.QqLogin;
import app.login.WeChatLogin;

public class PlatformFactory {
    public static BaseLogin createPlatform(LoginType platform) {
        Class<? extends BaseLogin> clazz;
        switch (platform) {
            case QQ:
                clazz = QqLogin.class;
                break;
            case FACEBOOK:
                clazz = FacebookLogin.class;
                break;
            case GOOGLE:
                clazz = GoogleLogin.class;
                break;
            case WX:
                clazz = WeChatLogin.class;
                break;
            default:
                // Any other type yields null, which setupPlatform checks before using the result.
                return null;
        }
        return ServiceLocator.get(clazz);
    }
}
