/*
 * Empty marker interface that presenters implement, with no required methods.
 */
package com.fenletor.goqueueapp

interface BasePresenter {
}
