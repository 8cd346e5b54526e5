/*
 * Holds search filter settings: an age range, ten relationship-status flags, gender, interest and
 * distance. currentFiltersList turns the enabled flags into the integer codes 1 to 10 defined in
 * the companion. Every flag starts false, so the list stays empty until setters or
 * setAllFiltersApprove enable flags.
 */
package il.co.calvitra.find.ui.views.costumViews

import java.util.ArrayList

class FilterElement {
    /**
     * 13 and 100 are both the starting bounds and the fallbacks used by the setters.
     */
    private var fromAge = 13f
    private var toAge = 100f
    private var isSingleBool: Boolean = false
    private var isInRelationshipBool: Boolean = false
    private var isEngegedBool: Boolean = false
    private var isMarriedBool: Boolean = false
    private var isInCivilUnionBool: Boolean = false
    private var isInDomesticBool: Boolean = false
    private var isItsCompBool: Boolean = false
    private var isSeparatedBool: Boolean = false
    private var isDivorcedBool: Boolean = false
    private var isWidowBool: Boolean = false
    /**
     * Both gender fields start at ALL_GENDER, which is 0; these fields take any int without
     * checks.
     */
    var currentGender: Int = ALL_GENDER
    var interesentedIn: Int = ALL_GENDER
    /**
     * Starts at 1000 and is stored without a range check.
     */
    var distance: Int = 1000
    fun getFromAge(): Float {return fromAge}
    fun getToAge(): Float {return toAge}
    fun isSingleBool() = isSingleBool
    fun isInRelationshipBool() = isInRelationshipBool
    fun isEngegedBool() = isEngegedBool
    fun isDivorcedBool() = isDivorcedBool
    fun isMarriedBool() = isMarriedBool
    fun isInCivilUnionBool() = isInCivilUnionBool
    fun isInDomesticBool() = isInDomesticBool
    fun isItsCompBool() = isItsCompBool
    fun isSeparatedBool() = isSeparatedBool
    fun isWidowBool() = isWidowBool


    // Ages outside the open range (13, 100) fall back to the default
    fun setFromAge(fromAge: Float){
             // Because the bounds are strict, setFromAge(13f) stores 13 through the fallback, and
             // setFromAge(30f) stores 30. Each bound is checked on its own, not against toAge.
             if ((fromAge >13 && fromAge < 100 )){ this.fromAge = fromAge }else{this.fromAge = 13f }
    }

    fun setToAge(toAge: Float) {
        // setToAge(100f) fails the check and stores 100 anyway, and setToAge(5f) also becomes 100.
        if ((toAge >13 && toAge < 100 )){ this.toAge = toAge }else{this.toAge = 100f }
    }

    fun setSingleBool(singleBool: Boolean) {
        isSingleBool = singleBool
    }

    fun setInRelationshipBool(inRelationshipBool: Boolean) {
        isInRelationshipBool = inRelationshipBool
    }

    fun setEngagedBool(engegedBool: Boolean) {
        isEngegedBool = engegedBool
    }

    fun setMarriedBool(marriedBool: Boolean) {
        isMarriedBool = marriedBool
    }

    fun setInCivilUnionBool(inCivilUnionBool: Boolean) {
        isInCivilUnionBool = inCivilUnionBool
    }

    fun setInDomesticBool(inDomesticBool: Boolean) {
        isInDomesticBool = inDomesticBool
    }

    fun setItsCompBool(itsCompBool: Boolean) {
        isItsCompBool = itsCompBool
    }

    fun setSeparatedBool(separatedBool: Boolean) {
        isSeparatedBool = separatedBool
    }

    fun setDivorcedBool(divorcedBool: Boolean) {
        isDivorcedBool = divorcedBool
    }

    fun setWidowBool(widowBool: Boolean) {
        isWidowBool = widowBool
    }

    /**
     * Turns on all ten status flags; age, gender, interest and distance keep their values.
     */
    fun setAllFiltersApprove() {
        setSingleBool(true)
        setInRelationshipBool(true)
        setEngagedBool(true)
        setMarriedBool(true)
        setInCivilUnionBool(true)
        setInDomesticBool(true)
        setItsCompBool(true)
        setSeparatedBool(true)
        setDivorcedBool(true)
        setWidowBool(true)
    }

     val currentFiltersList: ArrayList<Int>
          get() {
              // Codes follow this fixed order, not the order the setters were called; with single
              // and married on, the result is [1, 4].
              val list = ArrayList<Int>()
              if (isSingleBool) { list.add(single) }
              if (isInRelationshipBool) {list.add(inARelationship) }
              if (isEngegedBool) {list.add(engeged) }
              if (isMarriedBool) {list.add(married) }
              if (isInCivilUnionBool) {list.add(inACivilUnion) }
              if (isInDomesticBool) {list.add(inADomestic) }
              if (isItsCompBool) {list.add(itsComp)  }
              if (isSeparatedBool) {list.add(separated) }
              if (isDivorcedBool) { list.add(divorced) }
              if (isWidowBool) {list.add(widowed) }
              return list
          }

    companion object {

        /**
         * These are mutable vars, unlike the const status codes below, so reassigning them changes
         * what ALL_GENDER means for new instances.
         */
        var ALL_GENDER = 0
        var MALE_GENDER = 1
        var FEMALE_GENDER = 2

        /**
         * These are the codes currentFiltersList emits, one for each enabled status flag.
         */
        const val single = 1
        const val inARelationship = 2
        const val engeged = 3
        const val married = 4
        const val inACivilUnion = 5
        const val inADomestic = 6
        const val itsComp = 7
        const val separated = 8
        const val divorced = 9
        const val widowed = 10
    }

}
