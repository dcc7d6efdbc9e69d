/*
 * Profile is an account record filled in by Gson from JSON, where each annotated property is read
 * from the key given in @SerializedName. copy() builds a new Profile whose nested lists are fresh
 * ArrayLists holding a copy() of each original element, so changes to the copy's lists stay out of
 * the original. The underscore-prefixed raw values are turned into display strings by computed
 * properties, two of which look codes up in DataCollectionHelper lists. The name and address
 * helpers change nameList and addressList in place, so callers that need the original unchanged
 * should call copy() first.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import com.fenletor.goqueueapp.core.DataCollectionHelper
import java.text.DateFormatSymbols
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

data class Profile(
    @SerializedName("int_id") val id: Int,
    @SerializedName("str_account_code") val accountCode: String,
    @SerializedName("int_account_type_id") val accountType: Int,
    @SerializedName("str_type_name") val accountTypeValue: String,
    @SerializedName("str_group_name") val accountGroup: String,
    private val str_country_region_name: String?,
    @SerializedName("list_account_card") val cardList: ArrayList<Card>?,
    @SerializedName("list_socail_login") val socialLoginList: ArrayList<SocialLogin>,
    @SerializedName("list_current_point") val pointsList: ArrayList<Points>?,
    private val str_login: String,
    private val int_group_id: Int,
    private val str_password_1: String?,
    @SerializedName("dat_date_of_birth") var _dateOfBirth: String,
    @SerializedName("str_gender") var _gender: String,
    @SerializedName("str_tel_1") var phone: String,
    private val str_tel_2: String,
    @SerializedName("str_email_1") var email: String,
    private val str_email_2: String,
    @SerializedName("str_agreement_for_promotion_receive") var isPromotion: Boolean,
    private val str_agreement_for_Tnc: Boolean,
    @SerializedName("dob_total_spend_amount") var _totalSpendAmount: Double,
    @SerializedName("list_account_attr") val nameList: ArrayList<MemberName>,
    @SerializedName("list_address") val addressList: ArrayList<Address>,
    private val list_security_question: ArrayList<SecurityQuestion>?,
    @SerializedName("str_is_Active") val isActive: Boolean,
    @SerializedName("str_is_email_verified") val emailVerifiedStatus: Boolean,
    @SerializedName("str_is_show_total_spend") val totalSpendDisplayStatus: Boolean
){
    // Copies the profile, duplicating every element of the nested lists
    fun copy(): Profile {
        // A null list stays null in the copy instead of becoming empty, so callers can still tell
        // an absent list from an empty one.
        val newCardList = cardList?.let { origCardList ->
            ArrayList<Card>().apply {
                origCardList.forEach { origCard ->
                    add(origCard.copy())
                }
            }
        }

        val newSocialLoginList = ArrayList<SocialLogin>().apply {
            socialLoginList.forEach { origSocialLogin ->
                add(origSocialLogin.copy())
            }
        }

        val newPointsList = pointsList?.let { origPointsList ->
            ArrayList<Points>().apply{
                origPointsList.forEach { origPoints ->
                    add(origPoints.copy())
                }
            }
        }

        val newSecurityQuestionList = list_security_question?.let { origSecurityQuestionList ->
            ArrayList<SecurityQuestion>().apply {
                origSecurityQuestionList.forEach { securityQuestion ->
                    add(securityQuestion.copy())
                }
            }
        }

        val newNameList = ArrayList<MemberName>().apply {
            nameList.forEach { origMemberName ->
                add(origMemberName.copy())
            }
        }

        val newAddressList = ArrayList<Address>().apply {
            addressList.forEach { origAddress ->
                add(origAddress.copy())
            }
        }

        // Arguments are positional and must follow the constructor order; several neighbours share
        // a type, such as phone and str_tel_2, so swapping them would still compile.
        return Profile(
            id,
            accountCode,
            accountType,
            accountTypeValue,
            accountGroup,
            str_country_region_name,
            newCardList,
            newSocialLoginList,
            newPointsList,
            str_login,
            int_group_id,
            str_password_1,
            _dateOfBirth,
            _gender,
            phone,
            str_tel_2,
            email,
            str_email_2,
            isPromotion,
            str_agreement_for_Tnc,
            _totalSpendAmount,
            newNameList,
            newAddressList,
            newSecurityQuestionList,
            isActive,
            emailVerifiedStatus,
            totalSpendDisplayStatus
        )
    }

    // Returns the label of the first genderList entry whose value equals the raw code, and falls
    // back to the raw code when nothing matches.
    val gender: String
        get(){
            DataCollectionHelper.genderList.forEach { curGender ->
                if(curGender.value == _gender)
                    return curGender.gender
            }
            return _gender
        }

    val dateOfBirth: String
        get() {
            if(_dateOfBirth.isEmpty())
                return ""
            else {
                val dob = _dateOfBirth
                // The raw value must match this pattern, or parse throws a ParseException. The
                // year is dropped, and Calendar.MONTH is zero-based like the months array. For
                // example, "1990-03-05 00:00:00" gives index 2, so the result is the third
                // Traditional Chinese month name followed by "5".
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val cal = Calendar.getInstance()
                cal.time = sdf.parse(dob)
                val day = cal.get(Calendar.DAY_OF_MONTH)
                val localizedDateFormat = DateFormatSymbols.getInstance(Locale.TRADITIONAL_CHINESE)
                val month = localizedDateFormat.months[cal.get(Calendar.MONTH)]
                return month.toString() + day.toString()
            }
        }

    val totalSpendAmount: String
        get() {
            // Up to two fraction digits are kept, and trailing zeros are dropped. With the default
            // locale's symbols, 1234.567 becomes "$1,234.57" and 1000.0 becomes "$1,000".
            val decimalFormat = DecimalFormat("#,###.##")
            return "$" + decimalFormat.format(_totalSpendAmount)
        }

    // The first entry with a matching langCode wins. An unknown language gives an empty string,
    // not null.
    fun getName(lang: String): String {
        nameList.forEach {
            if (it.langCode == lang) {
                return it.name
            }
        }
        return ""
    }

    // An existing entry for the language is renamed in place; otherwise a new MemberName is
    // appended, so each language is expected to have at most one entry.
    fun setName(lang: String, newName: String) {
        nameList.forEach {
            if (it.langCode == lang) {
                it.name = newName
                return
            }
        }
        nameList.add(MemberName(lang, newName))
    }

    // Only addresses of the requested kind are checked. If an address's region id is not found in
    // regionList, the scan goes on to the next address of that kind, and null means none resolved.
    fun getAddress(isLivingAddress: Boolean): String? {
        addressList.forEach { address ->
            if(address.isLivingAddress != isLivingAddress)
                return@forEach
            // Get region name using id
            DataCollectionHelper.regionList.forEach {
                if(address.countryRegionId == it.id){
                    return it.name
                }
            }
        }
        return null
    }

    /**
     * If the address does not exist yet and the regionId is not negative, it is added
     * If the address exists and the regionId is negative, the address is REMOVED
     * If the address exists and the regionId is not negative, update the address
     */
    fun setAddress(isLivingAddress: Boolean, regionId: Int) {
        addressList.forEach {
            if(it.isLivingAddress != isLivingAddress)
                return@forEach

            if(regionId < 0)
                // The return right after this removal stops the loop before it moves on through
                // the changed list.
                addressList.remove(it)
            else
                it.countryRegionId = regionId

            // Only the first address of the requested kind is updated or removed.
            return
        }

        // Only reached when no address of this kind exists yet; a negative regionId adds none.
        if (regionId >= 0) addressList.add(
            Address(
                isLivingAddress,
                regionId,
                regionId
            )
        )
    }

    // Returns true as soon as one linked social login has this type string.
    fun isSocialLogin(type: String): Boolean {
        socialLoginList.forEach {
            if(it.type == type)
                return true
        }
        return false
    }
}
