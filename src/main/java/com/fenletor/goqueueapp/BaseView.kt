/*
 * View contract with default no-op hooks, where start() delegates to setLabels().
 */
package com.fenletor.goqueueapp

interface BaseView<T> {
    fun start() {
        setLabels()
    }

    fun build() {

    }

    fun setLabels() {

    }
}
