/*
 * Writes and reads whole text files in the app's private internal storage by file name, logging
 * I/O errors instead of throwing them.
 */
package com.jalralor.showcase.utils

import android.content.Context
import android.util.Log

import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

fun writeToFile(fileName: String, data: String, context: Context) {
    try {
        // MODE_PRIVATE replaces any existing file of that name instead of appending.
        val outputStreamWriter = OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))
        outputStreamWriter.write(data)
        outputStreamWriter.close()
    } catch (e: IOException) {
        Log.e("Exception", "File write failed: $e")
    }
}

fun readFromFile(fileName: String, context: Context): String {
    var ret = ""
    try {
        val inputStream: InputStream? = context.openFileInput(fileName)
        if (inputStream != null) {
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = BufferedReader(inputStreamReader)
            var receiveString: String? = ""
            val stringBuilder = StringBuilder()
            while ( bufferedReader.readLine().also { receiveString = it } != null) {
                // Each line gets a leading newline, so the result starts with one: a file holding
                // a and b on two lines reads back as newline, a, newline, b.
                stringBuilder.append("\n").append(receiveString)
            }

            inputStream.close()
            ret = stringBuilder.toString()
        }
    } catch (e: FileNotFoundException) {
        Log.e("login activity", "File not found: $e")
    } catch (e: IOException) {
        Log.e("login activity", "Can not read file: $e")
    }
    // Stays empty when the file is missing or unreadable, so callers cannot tell that from an
    // empty file.
    return ret
}
