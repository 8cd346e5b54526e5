/*
 * Supplies an Android Activity to Dagger from BasePresenterModule.provideActivity, either through
 * get() on the module held by this factory or through the static proxyProvideActivity.
 */
package il.co.calvitra.find.ui.base;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BasePresenterModule_ProvideActivityFactory implements Factory<Activity> {
    private final BasePresenterModule module;

    public BasePresenterModule_ProvideActivityFactory(BasePresenterModule module) {
        this.module = module;
    }

    @Override
    public Activity get() {
        return proxyProvideActivity(module);
    }

    public static BasePresenterModule_ProvideActivityFactory create(BasePresenterModule module) {
        return new BasePresenterModule_ProvideActivityFactory(module);
    }

    public static Activity proxyProvideActivity(BasePresenterModule instance) {
        // A null Activity from the module throws a NullPointerException carrying this message
        // instead of being injected.
        return Preconditions.checkNotNull(instance.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
