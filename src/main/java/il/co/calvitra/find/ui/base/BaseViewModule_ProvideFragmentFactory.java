/*
 * Supplies a Fragment from BaseViewModule.provideFragment, through get() on the held module or the
 * static proxyProvideFragment.
 */
package il.co.calvitra.find.ui.base;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;

import org.jetbrains.annotations.Nullable;

public final class BaseViewModule_ProvideFragmentFactory implements Factory<Fragment> {
    private final BaseViewModule module;

    public BaseViewModule_ProvideFragmentFactory(BaseViewModule module) {
        this.module = module;
    }

    @Override
    @Nullable
    public Fragment get() {
        return proxyProvideFragment(module);
    }

    public static BaseViewModule_ProvideFragmentFactory create(BaseViewModule module) {
        return new BaseViewModule_ProvideFragmentFactory(module);
    }

    @Nullable
    public static Fragment proxyProvideFragment(BaseViewModule instance) {
        // Unlike the Activity and Context factories, no null check is made here, so a null from
        // the module reaches the caller, as the @Nullable marks allow.
        return instance.provideFragment();
    }
}
