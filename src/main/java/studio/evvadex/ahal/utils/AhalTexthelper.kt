package studio.evvadex.ahal.utils

import android.text.TextUtils
import android.util.Patterns

open class AhalTexthelper {

    /**
     * Checking email for compliance with the regular expression of the email format
     * @return valid or not
     */
    fun isValidEmail(target: CharSequence?): Boolean {
        // Null or empty input is rejected before the platform email pattern is applied.
        return if (target == null || TextUtils.isEmpty(target))
            false else
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * Checking string on null or empty
     * @return valid or not
     */
    fun isValidEmpty(target: CharSequence?): Boolean {
        // True only for a non-null, non-empty value.
        return !(target == null || TextUtils.isEmpty(target))
    }

    /**
     * Checking two string on identical
     * @return valid or not
     */
    fun isValidIdentical(target: CharSequence?, target2: CharSequence?): Boolean {
        // Two nulls count as not identical; otherwise compares with equals, so both must be equal
        // objects of matching type.
        return !(target == null || target2 == null) && target2 == target
    }

}
