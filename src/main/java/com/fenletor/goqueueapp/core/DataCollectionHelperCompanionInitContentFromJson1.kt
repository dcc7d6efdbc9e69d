/*
 * TypeToken subclass through which Gson can read back the type Profile.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Profile

private class DataCollectionHelperCompanionInitContentFromJson1 :
        TypeToken<Profile>()
