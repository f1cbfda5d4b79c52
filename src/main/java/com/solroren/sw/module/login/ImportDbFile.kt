/*
 * Imports user-picked database files into the app's databases directory and registers them.
 * onAsyncImportFile launches once the fragment is started and hands each URI, the single one first
 * and then each clip item, to loadDBFromUriPath. That function runs on the IO dispatcher, copies
 * the file via getAllDBFromUriPath, upgrades and registers each copy, then restores the fragment's
 * orientation and views on the main thread.
 */
package com.solroren.sw.module.login

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.coroutineScope
import com.solroren.sw.corelib.CoreApplication
import com.solroren.sw.corelib.db.DbManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect

object ImportDbFile {

    /**
     * Each loadDBFromUriPath call suspends until it finishes, so files are imported one at a time,
     * in clip-item order.
     */
    fun onAsyncImportFile(fragment: DbManagerFragment, data: Intent): Job = fragment.lifecycle.coroutineScope.launchWhenStarted {
        val uri = data.data
        uri?.let { loadDBFromUriPath(fragment, uri) }
        data.clipData?.let {
            (0 until it.itemCount).asFlow().collect { index ->
                val uri = it.getItemAt(index).uri
                loadDBFromUriPath(fragment, uri)
            }
        }
    }

    private suspend fun loadDBFromUriPath(fragment: DbManagerFragment, uri: Uri) {
        withContext(Dispatchers.IO) {
            try {
                getAllDBFromUriPath(fragment, uri).forEach {
                    val str = it.toString()
                    // For ".../notes.db" this gives dbName "notes.db" and name "notes"; a name
                    // without "." makes substring(0, -1) throw, which is caught as a
                    // RuntimeException below.
                    val dbName = str.substring(str.lastIndexOf("/") + 1)
                    val name = dbName.substring(0, dbName.lastIndexOf("."))
                    CoreApplication.upgradeDb(it, null)
                    DbManager.addDbName(name)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
            // This runs after success and after a caught exception alike, so the UI is unlocked
            // once per URI.
            withContext(Dispatchers.Main) {
                fragment.lockOrientation(false)
                fragment.enableAllViews(true)
            }
        }
    }

    private suspend fun getAllDBFromUriPath(fragment: DbManagerFragment, fileUri: Uri): ArrayList<File> {
        val dbFileArrayList = ArrayList<File>()
        val filePath = fileUri.path
        if (filePath != null) {
            // The match is case-insensitive and can fall anywhere in the path, so "/x/Backup.DB"
            // passes; any other path gets a toast and an empty list.
            if (filePath.lowercase(Locale.getDefault()).contains(".db".lowercase(Locale.getDefault()))) {
                val cr = fragment.requireContext().contentResolver
                // Only this file's parent is used, to find the databases directory; the target
                // keeps the source's last path segment as its name.
                val file1 = fragment.requireContext().getDatabasePath("1")
                val dbfile = File(file1.parentFile?.absolutePath + "/" + filePath.substring(filePath.lastIndexOf("/") + 1))
                // Make sure the target path ends up free of a directory before copying into it
                val existed = dbfile.exists()
                if (!existed) {
                    dbfile.mkdirs()
                    dbfile.createNewFile()
                }
                // mkdirs above creates the target itself as a directory; removing it lets
                // FileOutputStream create a plain file there.
                if (dbfile.exists() && dbfile.isDirectory) dbfile.delete()
                try {
                    cr.openInputStream(fileUri)?.use { `is` ->
                        FileOutputStream(dbfile).use { fos ->
                            val buf = ByteArray(1024)
                            var len: Int
                            while (`is`.read(buf).also { len = it } != -1) {
                                fos.write(buf, 0, len)
                            }
                            fos.close()
                        }
                        `is`.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // Only a file created by this call is removed; the empty list means nothing is
                    // upgraded or registered.
                    if (!existed) dbfile.delete()
                    return dbFileArrayList
                }
                Log.i("getAllDBFromUriPath", "${dbfile.canRead()} ${dbfile.canWrite()}")
                // Added even when no stream opened.
                dbFileArrayList.add(dbfile)
            } else {
                withContext(Dispatchers.Main) {
                    Toast.makeText(fragment.context,
                            "Проблема з файлом", Toast.LENGTH_LONG).show()
                }
            }
        }
        return dbFileArrayList
    }
}
