/*
 * Supplies an Android Activity to Dagger from BaseViewModule.provideActivity, through get() on the
 * held module or the static proxyProvideActivity.
 */
package il.co.calvitra.find.ui.base;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseViewModule_ProvideActivityFactory implements Factory<Activity> {
    private final BaseViewModule module;

    public BaseViewModule_ProvideActivityFactory(BaseViewModule module) {
        this.module = module;
    }

    @Override
    public Activity get() {
        return proxyProvideActivity(module);
    }

    public static BaseViewModule_ProvideActivityFactory create(BaseViewModule module) {
        return new BaseViewModule_ProvideActivityFactory(module);
    }

    public static Activity proxyProvideActivity(BaseViewModule instance) {
        // A null Activity from the module throws a NullPointerException carrying this message
        // instead of being injected.
        return Preconditions.checkNotNull(instance.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
