/*
 * TypeToken subclass capturing HashMap<String, ArrayList<Label>>, a map from string keys to label
 * lists.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Label

private class DataCollectionHelperCompanionInitContentFromJson2 :
        TypeToken<HashMap<String, ArrayList<Label>>>()
