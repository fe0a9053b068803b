/*
 * Property delegate over one SharedPreferences file named preference, reached through
 * APP.instance(), so it works only after APP.onCreate has run. The type of default decides how
 * getValue reads. The runtime type of the assigned value decides how setValue writes. hasKey and
 * clearPreference act on any key in that same file.
 */
package cn.talrefen.jinju.controllers

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import cn.talrefen.jinju.APP

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's SharedPreferences under name. Strings and Booleans are stored as
 * they are; any other value must be Serializable and is stored as Base64 text.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private fun preferences(): SharedPreferences {
            return APP.instance().getSharedPreferences("preference", Context.MODE_PRIVATE)
        }

        fun hasKey(key: String): Boolean {
            return preferences().contains(key)
        }

        fun clearPreference(key: String) {
            preferences().edit().remove(key).apply()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val preferences = preferences()
        // With default "" the String branch reads. With a Serializable default, the key's Base64
        // text is decoded and read back as an object, and an absent key gives default.
        return when (default) {
            is String -> preferences.getString(name, default)
            is Boolean -> preferences.getBoolean(name, default)
            else -> preferences.getString(name, null)?.let {
                // Decodes with Base64.DEFAULT, the same flags setValue encodes with, so the text
                // round-trips.
                ObjectInputStream(ByteArrayInputStream(Base64.decode(it, Base64.DEFAULT))).readObject()
            } ?: default
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = preferences().edit()
        when (value) {
            is String -> editor.putString(name, value)
            is Boolean -> editor.putBoolean(name, value)
            else -> {
                val bytes = ByteArrayOutputStream()
                // use closes the ObjectOutputStream, flushing its buffer into bytes before
                // toByteArray reads them.
                ObjectOutputStream(bytes).use { it.writeObject(value as Serializable) }
                editor.putString(name, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
            }
        }
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        editor.apply()
    }
}
