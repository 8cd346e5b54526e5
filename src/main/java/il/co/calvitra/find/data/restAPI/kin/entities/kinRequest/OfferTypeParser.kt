package il.co.calvitra.find.data.restAPI.kin.entities.kinRequest

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

// Maps the JSON string to the OfferType with the same value; null when none matches.
class OfferTypeParser : JsonDeserializer<OfferType> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): OfferType? {
        // Linear scan over the three constants; comparison is case-sensitive, so "Earn" yields
        // null.
        for (type:OfferType in OfferType.values()){
            // asString throws if the element is an object or array rather than a primitive.
            if(type.value ==  json.asString){
                return type
            }
        }
        return null
    }
}
