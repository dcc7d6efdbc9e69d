/*
 * Private TypeToken whose type argument, Ticket, Gson reads back through reflection.
 */
package com.fenletor.goqueueapp.core

import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.model.Ticket

private class DataCollectionHelperCompanionSetTicketFromJson1 :
                TypeToken<Ticket>()
