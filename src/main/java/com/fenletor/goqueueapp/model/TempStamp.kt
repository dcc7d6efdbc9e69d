/*
 * Pairs a mutable stamp flag with a mutable list of title strings.
 */
package com.fenletor.goqueueapp.model

import java.util.ArrayList

data class TempStamp(var stampStatus: Boolean, var titleList: ArrayList<String>)
