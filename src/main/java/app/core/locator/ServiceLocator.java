package app.core.locator;

import android.content.Context;

import app.core.component.Component;
import app.core.component.ComponentRegistry;

/**
 * 服务定位器，用于获取各个组件的实例
 */
public class ServiceLocator {
    /**
     * 获取Component类的实例。
     *
     * @param clz Component类
     * @param <T> 要获取的类型
     * @return 组件实例
     */
    public static <T extends Component> T get(Class<? extends T> clz) {
        // Thin facade: both lookup and init delegate to ComponentRegistry.
        return ComponentRegistry.get(clz);
    }

    /**
     * 初始化
     *
     * @param context Context
     */
    public static void init(Context context) {
        ComponentRegistry.init(context);
    }
}
