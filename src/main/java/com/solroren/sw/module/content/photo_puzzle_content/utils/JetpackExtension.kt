/*
 * Jetpack helpers: a one-call fragment replace with an optional back-stack entry named by tag, a
 * LiveData read that throws while unset, operators letting LiveData back a `by` property, and Pair
 * conversions.
 */
@file:JvmName("JetpackExtension")

package com.solroren.sw.module.content.photo_puzzle_content.utils

import android.os.Bundle
import android.util.Pair

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

fun FragmentActivity.openFragment(
    containerId: Int,
    fragmentClass: KClass<out Fragment>,
    args: Bundle? = null,
    tag: String? = null,
    addToBackStack: Boolean = false
) {
    supportFragmentManager.beginTransaction()
        .replace(containerId, fragmentClass.java, args, tag)
        .apply {
            if (addToBackStack) {
                addToBackStack(tag)
            }
            commit()
        }
}

/**
 * Throws NullPointerException whenever value is null, which for a nullable T also covers a null
 * that was deliberately stored.
 */
val <T> LiveData<T>.notNullValue: T
    get() = value
        ?: throw NullPointerException("Викликається notNullValue в LiveData, в яку не засетили значення.")

operator fun <T> LiveData<T>.getValue(thisRef: Any?, prop: KProperty<*>): T =
    notNullValue

/**
 * Writes through MutableLiveData.setValue, so assignments must happen on the main thread.
 */
operator fun <T> MutableLiveData<T>.setValue(thisRef: Any?, prop: KProperty<*>, value: T) =
    setValue(value)

fun <A, B> kotlin.Pair<A, B>.toAndroidPair() = Pair(this.first, this.second)
fun <A, B> Pair<A, B>.toKotlinPair() = kotlin.Pair(this.first, this.second)
