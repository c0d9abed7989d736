/*
 * Keeps the current in-book content search in a process-wide singleton: the book id and query that
 * identify it, the server's total count, the results loaded so far, and an index of them by
 * section and page. Within this class, only updateResults changes those results. It appends when
 * the book and query match the stored pair and replaces everything otherwise. loadMore and
 * searchAndOpenPage request results through Service and pass them to updateResults from their
 * callbacks. uploadForOcr sends an image and reports the outcome through EventBus.
 */
package org.valrito.noorlib.app.net

import android.content.Context
import app.listeners.BookPageAdapterListener
import com.yariksoffice.lingver.Lingver
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.valrito.noorlib.R
import org.valrito.noorlib.app.NoorlibApp
import org.valrito.noorlib.app.activity.PageActivity
import org.valrito.noorlib.app.net.model.BookContentSearchResult
import org.valrito.noorlib.app.net.model.request.BookContentSearchRequest
import org.valrito.noorlib.app.widget.Toast.SmartToast
import org.valrito.noorlib.service.Service
import org.valrito.noorlib.service.ServiceResultCallback
import org.greenrobot.eventbus.EventBus

class Searcher {

    /**
     * Together with query, identifies the stored search; updateResults and searchAndOpenPage
     * compare against this pair.
     */
    var bookId: Int = 0
    var query: String = ""
    /**
     * True while an OCR upload is in flight; every callback outcome resets it.
     */
    @JvmField var loading: Boolean = false
    /**
     * Total count reported by the server; loadMore stops once results reaches it.
     */
    @JvmField var total = 0


    @JvmField var results: MutableList<BookContentSearchResult.Book> = mutableListOf()
    /**
     * Keyed as "section#page", so section 12 and page 340 give "12#340"; a later match on the
     * same page replaces the earlier entry.
     */
    @JvmField var resultsByPage = linkedMapOf<String, BookContentSearchResult.Book>()


    /**
     * A matching pair means another page of the same search, so the batch is appended and indexed
     * and total is kept. Any other pair replaces total, query and bookId, makes the passed list
     * itself the results, so later appends go into that list, and rebuilds the index from this
     * batch alone.
     */
    fun updateResults(totalItemCount: Int, bookId: Int, query: String, newResults: MutableList<BookContentSearchResult.Book>) {
        if (this.bookId == bookId && this.query == query) {
            this.results.addAll(newResults)
            for (book in newResults) {
                if (book.getSnippet() != null) {
                    resultsByPage["${book.getSnippet().getSectionNumber()}#${book.getSnippet().getPageNumber()}"] = book
                }
            }
        } else {
            // A count of -1 keeps the previous total.
            if (totalItemCount != -1)
                this.total = totalItemCount
            this.query = query
            this.bookId = bookId
            this.results = newResults
            resultsByPage.clear()
            for (book in newResults) {
                if (book.getSnippet() != null) {
                    resultsByPage["${book.getSnippet().getSectionNumber()}#${book.getSnippet().getPageNumber()}"] = book
                }
            }
        }

    }

    /**
     * Sends the image as the multipart field "file". A non-null success posts the result id, an
     * error posts the message with -1, and an empty reply posts the localized no-item message with
     * 0. A null success result posts nothing.
     */
    fun uploadForOcr(imageFile: File) {
        this.loading = true
        val cb = object : ServiceResultCallback<OcrPrimitiveResult?> {
            override fun onSuccess(result: OcrPrimitiveResult?) {
                loading = false
                if (result != null) {
                    EventBus.getDefault().post(OcrResultReadyEvent(result.resultId.toLong()))
                }
            }

            override fun onError(errorMessage: String?) {
                loading = false
                EventBus.getDefault().post(OcrResultReadyEvent(errorMessage, -1L))
            }

            override fun onEmpty() {
                loading = false
                EventBus.getDefault().post(
                    OcrResultReadyEvent(
                        NoorlibApp.appContext
                            .getString(R.string.no_item_found),0L
                    )
                )
            }

        }

        val fileBody = imageFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        val filePart = MultipartBody.Part.createFormData(
            "file",
            imageFile.name,
            fileBody
        )

        val mService = Service.getInstance()
        mService.enqueue<OcrPrimitiveResult>(
            mService.webApi.findSimilarImage(filePart), cb)

    }


    fun loadMore(pageAdapterListener: BookPageAdapterListener) {

        // Nothing is requested before any search, while total is still 0.
        if (results.size < total) {
            // Pages hold 20 items, as SingleBookContentMatch loads them, so 40 loaded results give
            // lastPage 2 and request page 3.
            val lastPage = results.size / 20

            val request = BookContentSearchRequest(
                bookId,
                lastPage + 1,
                20,
                Lingver.getInstance().getLanguage(),
                query
            )
            Service.getInstance().enqueue<BookContentSearchResult>(
                Service.getInstance().webApi
                    .searchBookContent(request),
                object : ServiceResultCallback<BookContentSearchResult?> {
                    override fun onSuccess(response: BookContentSearchResult?) {
                        val newResults: List<BookContentSearchResult.Book> = response!!.getResultList()
                        val totalItems: Int = response.getResultListTotalCount()

                        // Passing the stored pair makes updateResults append, so totalItems is not
                        // applied; the cast expects a mutable list.
                        updateResults(totalItems, bookId, query, (newResults as MutableList<BookContentSearchResult.Book>))
                        pageAdapterListener.refreshSearchResult()
                    }

                    override fun onError(errorMessage: String?) {

                    }

                    override fun onEmpty() {
                        pageAdapterListener.refreshSearchResult()
                    }
                })
        }

    }

    /**
     * Opens the page highlighted for bookText after making sure the stored results belong to that
     * book and text; errors and empty replies show a toast instead.
     */
    fun searchAndOpenPage(bookId: Int, page: Int,pageIndex: Int, pageOffset: Int, caller : Context, bookText: String) {

        var pageNumber = page
        // A page number of 0 is opened as page 1
        if (pageNumber == 0)
            pageNumber = 1
        if (this.bookId == bookId && bookText == this.query) {
            PageActivity.openPageWithQuery(
                bookId,
                pageNumber,
                pageIndex, pageOffset,
                caller,
                bookText, false
            )
        } else {

            // Page 1 with size 10000 asks for up to 10000 results in one batch.
            val request =
                BookContentSearchRequest(bookId, 1, 10000, Lingver.getInstance().getLanguage(), bookText)
            Service.getInstance().enqueue<BookContentSearchResult>(
                Service.getInstance().webApi
                    .searchBookContent(request),
                object : ServiceResultCallback<BookContentSearchResult?> {
                    override fun onSuccess(response: BookContentSearchResult?) {

                        // The stored pair differed at the check above, so this normally replaces
                        // the stored search and total.
                        updateResults(response!!.getResultListTotalCount(), bookId, bookText, (response.getResultList() as MutableList<BookContentSearchResult.Book>))
                        PageActivity.openPageWithQuery(
                            bookId,
                            pageNumber,
                            pageIndex,
                            pageOffset,
                            caller,
                            bookText,
                            false
                        )
                    }

                    override fun onError(errorMessage: String?) {
                        SmartToast.error(caller, errorMessage).show()
                    }

                    override fun onEmpty() {
                        SmartToast.error(caller, caller.getString(R.string.no_item_found)).show()
                    }
                })
        }
    }


    interface SearcherLoadMoreListener

    companion object {
        private var instance: Searcher? = null

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(): Searcher {
            if (instance == null) {
                instance = Searcher()
            }
            return instance!!
        }

    }
}
