/*
 * Lets the user draw a signature, then saves it as a JPEG and uploads it, returning the server's
 * url and id to the calling screen. SignaturePad callbacks flip the shared `signed` flag, and
 * setActionBtnState turns that flag into the enabled or disabled state of the Apply button and the
 * clear link. Tapping Apply runs onClick, which calls getSignatureDirectory, saveBitmapToJPG and
 * uploadFile in that order; uploadFile remembers the file in pendingFile and shows the progress
 * overlay. The upload result arrives in onUploadFileHandled, which hides the progress, sets
 * RESULT_OK with the url and id on success, deletes pendingFile and finishes.
 */
package com.ms.engage.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ms.engage.R
import com.ms.engage.callback.IFileUploadListener
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.UploadTransaction
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.signaturepad.views.SignaturePad
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.util.Hashtable

/**
 * The activity is also the upload listener, since uploadFile casts it to IFileUploadListener, and
 * the click listener for Apply, so pad events, clicks and upload results all come back to this
 * object.
 */
class SignaturePadActivity : EngageBaseActivity(), SignaturePad.OnSignedListener {

    var actionBtn: TextView? = null
    /**
     * Becomes true after onSigned and false after onClear or the clear link; setActionBtnState
     * reads it to decide whether Apply can be tapped.
     */
    private var signed = false
    /**
     * Set first in onCreate; every later use of instance.get() as a context or listener depends on
     * that assignment.
     */
    lateinit var instance: WeakReference<SignaturePadActivity>
    lateinit var headerBar: MAToolBar

    private val permissionRequestCode = 1
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Holds the JPEG most recently queued; it is deleted only after a successful upload response.
     */
    private var pendingFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.signature_pad_activity)

        // The permission request does not block, so the rest of the screen is built whether or not
        // it is granted.
        if (ContextCompat.checkSelfPermission(instance.get()!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(instance.get()!!, permissions, permissionRequestCode)
        }
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar.setActivityName(getString(R.string.str_draw), instance.get(), true);
        headerBar.setTextButtonAction(R.string.str_apply, getString(R.string.str_apply), instance.get())
        // actionBtn is nullable; while it is null, onSigned, onClear and setActionBtnState change
        // nothing.
        actionBtn = headerBar.getActionBtnTextByTag(R.string.str_apply)
        // signed is still false here, so Apply starts disabled and the clear link starts hidden.
        setActionBtnState()
        (findViewById<View>(R.id.signaturePad) as SignaturePad).setOnSignedListener(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            permissionRequestCode ->
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(instance.get(), "Cannot write images to external storage", Toast.LENGTH_SHORT).show()
                }
        }
    }

    override fun onStartSigning() {}
    override fun onSigned() {
        if (actionBtn != null) {
            signed = true
            setActionBtnState()
        }
    }

    override fun onClear() {
        if (actionBtn != null) {
            signed = false
            setActionBtnState()
        }
    }

    // Queues the saved signature image for upload and shows progress until the result arrives
    private fun uploadFile(img: File) {
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // The upload URL and the felix ID are joined directly, with no separator added here.
            val sourcePath = (FileUtility.getUploadUrl() + Utility.getFelixID(instance.get()))
            val strParam = arrayOf(sourcePath, img.absolutePath, "DEADBEEF", img.name)
            // The result of this queued transaction is delivered to onUploadFileHandled below.
            val transaction = UploadTransaction(32, strParam, instance.get() as IFileUploadListener?, null)
            TransactionQManager.getInstance().addUploadProfileToQueue(transaction)
            showProgress(true)
            pendingFile = img
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }
    /**
     * Signed state: Apply is fully opaque and routes clicks to onClick, and the clear link is
     * shown in the theme colour. Unsigned state: Apply drops to 0.4 alpha, and both listeners are
     * removed so stale clicks do nothing.
     */
    private fun setActionBtnState() {
        if (actionBtn != null) {
            if (signed) {
                actionBtn!!.isEnabled = true
                actionBtn!!.alpha = 1F
                actionBtn!!.setOnClickListener(instance.get())
                findViewById<TextView>(R.id.clearSignPad).show()
                findViewById<TextView>(R.id.clearSignPad).setTextColor(ContextCompat.getColor(instance.get()!!, R.color.theme_color))
                // The clear link resets `signed` itself instead of waiting for the pad to call
                // onClear.
                findViewById<TextView>(R.id.clearSignPad).setOnClickListener {
                    (findViewById<View>(R.id.signaturePad) as SignaturePad).clear()
                    signed = false
                    setActionBtnState()
                }
            } else {
                actionBtn!!.isEnabled = false
                actionBtn!!.alpha = 0.4F
                actionBtn!!.setOnClickListener(null)
                findViewById<TextView>(R.id.clearSignPad).hide()
                findViewById<TextView>(R.id.clearSignPad).setOnClickListener(null)
            }
        }
    }
    override fun onClick(v: View?) {
        // A null view throws here, since v is force-unwrapped.
        if (v!!.id == R.id.action_btn) {
            val signaturePad = findViewById<View>(R.id.signaturePad) as SignaturePad
            val signatureBitmap: Bitmap = signaturePad.signatureBitmap
            try {
                val directoryPath: String = getString(R.string.sdcard_path)
                val uniqueFile = getSignatureDirectory(directoryPath)
                // Using the current time in milliseconds keeps repeated saves from overwriting
                // each other.
                val img = File(uniqueFile,
                        String.format("Signature_%d.jpg", System.currentTimeMillis()))

                // The file must be fully written before uploadFile, which passes only its path to
                // the queue.
                saveBitmapToJPG(signatureBitmap, img)
                uploadFile(img)
            } catch (e: IOException) {
                e.printStackTrace()
                // Reached when creating or writing the JPEG fails; no upload is queued in that
                // case.
                MAToast.makeText(instance.get(), getString(R.string.img_upload_failed), Toast.LENGTH_SHORT)
            }
        } else {
            super.onClick(v)
        }
    }
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }
    /**
     * mkdirs also returns false when the directory already exists, so this log can appear on every
     * call after the first; the File is returned either way.
     */
    private fun getSignatureDirectory(directoryName: String): File {
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), directoryName)
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created")
        }
        return file
    }
    private fun showProgress(status: Boolean) {
        if (status) {
            findViewById<RelativeLayout>(R.id.progressBar).show()
        } else {
            findViewById<RelativeLayout>(R.id.progressBar).hide()
        }
    }


    @Throws(IOException::class)
    fun saveBitmapToJPG(bitmap: Bitmap, photo: File?) {
        // The copy is drawn onto white because JPEG has no alpha channel, so transparent pad
        // pixels come out white instead of black.
        val newBitmap = Bitmap.createBitmap(
                bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val stream: OutputStream = FileOutputStream(photo)
        try {
            // Quality 100 gives the least compression; the stream is closed in finally even if
            // compress throws.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        } finally {
            stream.close()
        }
    }

    /**
     * Writes the SVG text to a timestamped file and returns true only when every write and close
     * succeeds; any IOException leaves result false.
     */
    fun addSvgSignatureToGallery(signatureSvg: String?): Boolean {
        var result = false
        try {
            val svgFile = File(getSignatureDirectory("ExampleCo"),
                    String.format("Signature_%d.svg", System.currentTimeMillis()))
            val stream: OutputStream = FileOutputStream(svgFile)
            val writer = OutputStreamWriter(stream)
            try {
                writer.write(signatureSvg)
            } finally {
                writer.close()
            }
            stream.flush()
            stream.close()
            result = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    override fun onUploadFileHandled(data: Any?, dataType: Any?) {
        // Progress is dismissed first, so it disappears whatever the outcome below.
        progressDialog_new?.cancel()
        showProgress(false)
        try {
            // Results with any other dataType are ignored here.
            if (dataType != null && (dataType as String).equals("hashtable", ignoreCase = true)) {
                val hashtable = data as Hashtable<*, *>?
                if (hashtable != null) {
                    var str: String? = null
                    if (hashtable["extra_info"] != null) str = hashtable["extra_info"] as String
                    if (str != null && str.trim { it <= ' ' }.isNotEmpty()) {
                        val jObject = JSONObject(str)
                        Log.d("@@", "onUploadFileHandled: " + jObject.toString())

                        // Both conditions must hold. A missing key makes getBoolean or getInt
                        // throw JSONException, which is caught below, and no message is shown.
                        if (jObject.getBoolean("uploaded") && jObject.getInt("status") == 200) {
                            val intent = Intent()
                            val img = jObject.getString("url")
                            intent.putExtra("url", img)
                            // The id comes from the first object of the "info" array; an empty
                            // array throws JSONException.
                            var id = jObject.getJSONArray("info").get(0) as JSONObject
                            intent.putExtra("id", id.getString("id"))
                            setResult(RESULT_OK, intent)

                            pendingFile?.delete()
                            handleBack()

                        } else {
                            // On a rejected upload, the server's "info" text is shown and the
                            // local JPEG is kept.
                            MAToast.makeText(instance.get(), jObject.getString("info"), Toast.LENGTH_SHORT)
                        }

                        // Returning here skips the generic failure message, which is meant only
                        // for a missing or blank extra_info.
                        return
                    }
                }
                // Reached when the hashtable is null or extra_info is absent or blank; the failure
                // text is posted to mHandler as message 2.
                val msg = mHandler.obtainMessage(2, -183, -183, getString(R.string.img_upload_failed))
                mHandler.sendMessage(msg)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Menu and back both finish without calling setResult, so the caller receives
            // Android's default RESULT_CANCELED.
            KeyEvent.KEYCODE_MENU -> handleBack()
            KeyEvent.KEYCODE_BACK -> handleBack()
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the screen but still lets the superclass handle the item.
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * These callbacks are intentionally empty; only onUploadFileHandled reacts to upload results.
     */
    override fun OnUploadFailure(error: String?) {}
    override fun OnUploadCancel() {}
    override fun OnUploadSuccess(`object`: Any?) {}
    override fun OnUploadStarted(data: Any?, dataType: Any?) {}
}
