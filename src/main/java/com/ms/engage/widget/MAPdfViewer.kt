/*
 * Downloads a PDF named by the "DownloadUrl" argument, opens it with PdfRenderer and shows one
 * page at a time as a bitmap in a zoomable image view. onActivityCreated wires the previous and
 * next buttons, restores the saved page index, builds an MFile and calls startDownload.
 * startDownload either reuses a copy already in the temp docs folder or queues a
 * DownloadTransaction with this fragment as listener, so the OnDownload callbacks come back here.
 * OnDownloadSuccess opens the file and renders pageIndex. The descriptor, renderer and current
 * page stay open between calls until onDestroy closes them.
 */
package com.ms.engage.widget

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment

import com.ms.engage.Cache.MFile
import com.ms.engage.R
import com.ms.engage.callback.IFileDownloadListener
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.DownloadTransaction
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.PermissionUtil

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

@RequiresApi(21)
class MAPdfViewer : Fragment(), IFileDownloadListener {
    private var pdfRenderer: PdfRenderer? = null
    var currentPage: PdfRenderer.Page? = null
    private var fileDescriptor: ParcelFileDescriptor? = null
    
    var mFile: MFile? = null

    /**
     * Reads and writes pageIndex, the page OnDownloadSuccess renders; renderPage does not update
     * it.
     */
    var index: Int
        get() = pageIndex
        set(index) {
            pageIndex = index
        }

    private var pageIndex: Int = 0
    private var downloadTransaction: DownloadTransaction? = null

    /**
     * Java callers see this setter as setId; the default "1" stays when the "Id" argument is
     * absent.
     */
    @set:JvmName("setId")
    var documentId: String = "1"

    /**
     * Uses only the path part of the parsed Uri, so both a plain absolute path and a file: URI
     * work; a PdfRenderer IOException goes to OnDownloadSuccess's catch.
     */
    private fun loadDocument() {
        val myUri = Uri.parse(mFile!!.localStorageDownloadedPath)
        val file = File(myUri.path!!)
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            fileDescriptor = null
        }

        pdfRenderer = PdfRenderer(fileDescriptor!!)
    }

    /**
     * Page numbers at or past pageCount are ignored: with 3 pages, renderPage(3) returns and the
     * shown page stays.
     */
    internal fun renderPage(pageNo: Int) {
        if (pdfRenderer!!.pageCount <= pageNo) {
            return
        }

        // Close the current page before opening another one.
        if (currentPage != null) {
            currentPage!!.close()
        }

        currentPage = pdfRenderer!!.openPage(pageNo)
        // The bitmap is three times the page size in points: a 612x792 page gives 1836x2376
        // pixels, about 17 MB at 4 bytes each.
        val newbm =
            currentPage!!.width * 3
        val bitmap = Bitmap.createBitmap(
            newbm,
            (currentPage!!.height * 3),
            Bitmap.Config.ARGB_8888
        )
        // Null clip and transform map the whole page onto the whole bitmap.
        currentPage!!.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        val certificateImage = requireView().findViewById<ZoomImageView>(R.id.certificateImage)
        certificateImage.setImageBitmap(bitmap)

        val pageno = currentPage!!.index
        val pagecount = pdfRenderer!!.pageCount
        // One page hides both buttons; otherwise the first page hides previous and the last hides
        // next, so index 2 of 3 shows previous only.
        if (pagecount == 1) {
            (requireView().findViewById<View>(R.id.btn_previous) as TextView).hide()
            (requireView().findViewById<View>(R.id.btn_next) as TextView).hide()
        } else {
            if (pageno == 0) {
                (requireView().findViewById<View>(R.id.btn_previous) as TextView).hide()
            } else {
                (requireView().findViewById<View>(R.id.btn_previous) as TextView).show()
            }
            if (pageno + 1 == pagecount) {
                (requireView().findViewById<View>(R.id.btn_next) as TextView).hide()
            } else {
                (requireView().findViewById<View>(R.id.btn_next) as TextView).show()
            }
        }
    }

    override fun OnDownloadCancel() {
        val progressLayout =
            requireView().findViewById<LinearLayout>(R.id.download_progressbar)
        progressLayout.hide()
    }

    override fun OnDownloadFailure(msg: String?) {
        // Shows the same malformed-URL text whatever msg holds.
        MAToast.makeText(
            context,
            getString(R.string.EXP_MALFORMED_URL),
            Toast.LENGTH_LONG
        )
        val progressLayout =
            requireView().findViewById<LinearLayout>(R.id.download_progressbar)
        progressLayout.hide()
    }

    override fun OnDownloadSuccess() {
        // Checks view first because requireView throws once the view is gone.
        if (view != null && mFile!!.isDownloaded && mFile!!.localStorageDownloadedPath != null) {
            val progressLayout =
                requireView().findViewById<LinearLayout>(R.id.download_progressbar)
            progressLayout.hide()
            // Renders pageIndex, which is 0 unless restored from saved state or set through index.
            val pa = pageIndex
            try {
                loadDocument()
                renderPage(pa)
            } catch (e1: IOException) {
                e1.printStackTrace()
                Log.i("Fragment", "Error occurred!")
                Log.e("Fragment", e1.message!!)
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (requireView().findViewById<View>(R.id.btn_previous) as TextView).setOnClickListener(
            PageStepListener(
                this,
                -1
            )
        )
        (requireView().findViewById<View>(R.id.btn_next) as TextView).setOnClickListener(
            PageStepListener(
                this,
                1
            )
        )
        // Restores the index written by onSaveInstanceState.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt(CURRENT_PAGE_INDEX_KEY, 0)
        }

        val downloadUrl = requireArguments().getString("DownloadUrl")
        documentId = requireArguments().getString("Id", documentId)

        // Takes the name from the URL, so ".../report.pdf" gives "report.pdf"; this name also sets
        // the local cache path.
        val fileName = URLUtil.guessFileName(downloadUrl, null, null)
        val document = MFile(
            documentId,
            fileName,
            "",
            downloadUrl,
            "",
            "",
            "1024",
            "",
            " ",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "N",
            "N",
            "N",
            "",
            ""
        )
        mFile = document
        // Runs after the buttons and mFile are set, since startDownload reads mFile.
        startDownload()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pdfrender, container, false)
    }

    /**
     * The page is closed before its renderer and the renderer before its descriptor; a failure on
     * close is only printed.
     */
    override fun onDestroy() {
        try {
            currentPage?.close()
            pdfRenderer?.close()
            fileDescriptor?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Nothing is saved until a page has been rendered, so a restore then falls back to page 0.
        if (currentPage != null) {
            outState.putInt(CURRENT_PAGE_INDEX_KEY, currentPage!!.index)
        }
    }

    fun startDownload() {
        // Without storage permission this only asks for it and does not download or retry by
        // itself.
        if (PermissionUtil.checkStoragePermission(context)) {
            val progressLayout =
                requireView().findViewById<LinearLayout>(R.id.download_progressbar)
            progressLayout.show()

            // The cached copy lives at the temp docs path plus the file name.
            val localStorageViewPath = (getString(R.string.sdcard_docs_temp_path)
                    + mFile!!.name)
            val file = File(localStorageViewPath)
            // An existing copy skips the network and goes straight to OnDownloadSuccess.
            if (file.exists()) {
                mFile!!.isDownloaded = true
                mFile!!.localStorageViewPath = file.absolutePath
                mFile!!.localStorageDownloadedPath = file.absolutePath
                OnDownloadSuccess()

            } else {
                if (mFile != null) {
                    val strings = arrayOfNulls<String>(2)
                    // This fragment is passed as listener, so the queue's callbacks land in the
                    // OnDownload methods above.
                    downloadTransaction = DownloadTransaction(
                        284,
                        strings,
                        this,
                        mFile,
                        booleanArrayOf(true, false, true, false, false)
                    )
                    // Cleared so OnDownloadSuccess will not open a file until the download marks
                    // it done.
                    mFile!!.isDownloaded = false
                    downloadTransaction!!.extraInfo = mFile
                    TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, mFile)
                }
            }
        } else {
            PermissionUtil.askStorageStatePermission(requireActivity() as BaseActivity)
        }
    }

    fun shareFile() {
    }

    override fun onDownloadStarted(downloadInfo: Any?, fileInfo: Any?) {
    }

    override fun onFileOpened() {}

    override fun onFileHandled(downloadInfo: Any?, fileInfo: String?) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Bundle key shared by onSaveInstanceState and onActivityCreated.
         */
        private const val CURRENT_PAGE_INDEX_KEY = "current_page"
    }
}
