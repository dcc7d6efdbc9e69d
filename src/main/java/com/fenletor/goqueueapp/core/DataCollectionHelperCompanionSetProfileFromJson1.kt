/*
 * Private TypeToken whose type argument, Profile, Gson recovers through reflection.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Profile

private class DataCollectionHelperCompanionSetProfileFromJson1 :
                TypeToken<Profile>()
