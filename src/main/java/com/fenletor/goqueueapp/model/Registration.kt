/*
 * Describes the account registration body that Gson turns into JSON, with keys taken from the
 * @SerializedName annotations. Registration wraps one RegistrationMember under "account" and
 * defaults to a non-social login with no social type or token.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Registration (
    @SerializedName("account")
    val registrationMember: RegistrationMember,
    @SerializedName("is_social_login")
    val isSocialLogin: Boolean = false,
    @SerializedName("str_social_type")
    val socialLoginType: String? = null,
    @SerializedName("str_social_login_id")
    val socialLoginIdToken: String? = null
) {

    data class RegistrationMember (
        @SerializedName("list_account_attr")
        val nameList: ArrayList<MemberName>,
        @SerializedName("str_gender")
        var _gender: String,
        @SerializedName("dat_date_of_birth")
        val _dateOfBirth: String,
        @SerializedName("str_tel_1")
        val phone: String,
        @SerializedName("str_email_1")
        val email: String,
        @SerializedName("list_address")
        val addressList: ArrayList<Address>,
        @SerializedName("int_group_id")
        private val groupId: Int = 1
    ) {
        /**
         * Set outside the constructor before serializing; if it is never set, the field stays null
         * and Gson's default settings leave the key out.
         */
        @SerializedName("str_password_1")
        lateinit var password:String

        // Serialized by field name, always sent empty
        private val str_login: String = ""
        private val str_tel_2: String = ""
        private val str_email_2: String = ""

        /**
         * Scans nameList in order and returns the first name whose langCode equals lang, so with
         * two "en" entries the earlier one wins.
         */
        fun getName(lang: String): String {
            nameList.forEach{
                if (it.langCode == lang){
                    return  it.name
                }
            }
            // Reached when nameList is empty or no entry matches lang.
            return ""
        }

        @SerializedName("str_agreement_for_Tnc")
        var privacyAgreement: Boolean = false

        @SerializedName("str_agreement_for_promotion_receive")
        var promotionAgreement:Boolean = false
    }
}
