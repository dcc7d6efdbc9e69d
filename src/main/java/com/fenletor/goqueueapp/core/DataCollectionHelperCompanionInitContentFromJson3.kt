/*
 * Private TypeToken that keeps HashMap<String, ArrayList<Label>> with both type arguments for
 * Gson.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Label

private class DataCollectionHelperCompanionInitContentFromJson3 :
        TypeToken<HashMap<String, ArrayList<Label>>>()
