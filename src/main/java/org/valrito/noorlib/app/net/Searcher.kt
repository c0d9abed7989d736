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
import org.valrito.noorlib.service.Service
import org.valrito.noorlib.service.ServiceResultCallback
import org.greenrobot.eventbus.EventBus

class Searcher {

    var bookId: Int = 0
    var query: String = ""
    var loading: Boolean = false
    var total = 0


    var results: MutableList<BookContentSearchResult.Book> = mutableListOf()
    /**
     * Keyed as "pageIndex#pageOffset", so index 12 and offset 340 give "12#340"; a later match
     * with the same key replaces the earlier entry.
     */
    var resultsById = linkedMapOf<String, BookContentSearchResult.Book>()


    fun updateResults(totalItemCount: Int, bookId: Int, query: String, newResults: MutableList<BookContentSearchResult.Book>) {
        // Same book and query means a further page of the same search, so it is appended and the
        // stored total is kept.
        if (this.bookId == bookId && this.query == query) {
            this.results.addAll(newResults)
            for (book in newResults) {
                resultsById["${book.getSnippet().getPageIndex()}#${book.getSnippet().getPageOffset()}"] = book
            }
        } else {
            // A total of -1 keeps the previous total.
            if (totalItemCount != -1)
                this.total = totalItemCount
            this.query = query
            this.bookId = bookId
            // This keeps the caller's list itself, so later appends also go into that list.
            this.results = newResults
            resultsById.clear()
            for (book in newResults) {
                if (book.getSnippet() != null) {
                    resultsById["${book.getSnippet().getPageIndex()}#${book.getSnippet().getPageOffset()}"] = book
                }
            }
        }

    }

    fun uploadForOcr(imageFile: File) {
        // Every callback clears this, including when the result is null.
        this.loading = true
        val cb = object : ServiceResultCallback<Any> {
            override fun onSuccess(result: Any?) {
                val r = result as OcrPrimitiveResult?
                loading = false
                // A null result sends no event.
                if (r != null) {
                    EventBus.getDefault().h(OcrResultReadyEvent(r.resultId))
                }
            }

            override fun onError(errorMessage: String?) {
                loading = false
                // Error and empty both post an event, told apart by -1L and 0L.
                EventBus.getDefault().h(OcrResultReadyEvent(errorMessage, -1L))
            }

            override fun onEmpty() {
                loading = false
                EventBus.getDefault().h(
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

        // Nothing is requested once the loaded count reaches the total, or when the total is 0.
        if (results.size < total) {
            // Pages hold 50 items, so 100 loaded results give lastPage 2 and request page 3.
            val lastPage = results.size / 50

            val request = BookContentSearchRequest(
                bookId,
                lastPage + 1,
                50,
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

                        // bookId and query here are the current fields, so the response is always
                        // appended to the current results.
                        updateResults(totalItems, bookId, query, (newResults as MutableList<BookContentSearchResult.Book>))
                        val resultsCount = response.getResultList().size
                        pageAdapterListener.refreshSearchResult()
                    }

                    // On error the results stay as they were and the listener is not told.
                    override fun onError(errorMessage: String?) {

                    }

                    override fun onEmpty() {
                        pageAdapterListener.refreshSearchResult()
                    }
                })
        }

    }

    fun searchAndOpenPage(bookId: Int, page: Int,pageIndex: Int, pageOffset: Int, caller : Context, bookText: String) {

        var pageNumber = page
        // A page number of 0 is opened as page 1
        if (pageNumber == 0)
            pageNumber = 1
        // This search is already loaded, so the page opens without a new request.
        if (this.bookId == bookId && bookText == this.query) {
            PageActivity.openPageWithQuery(
                bookId,
                pageNumber,
                pageIndex, pageOffset,
                caller,
                bookText, false
            )
        } else {

            // One request of up to 10000 items fetches every match at once.
            val request =
                BookContentSearchRequest(bookId, 1, 10000, Lingver.getInstance().getLanguage(), bookText)
            Service.getInstance().enqueue<BookContentSearchResult>(
                Service.getInstance().webApi
                    .searchBookContent(request),
                object : ServiceResultCallback<BookContentSearchResult?> {
                    override fun onSuccess(response: BookContentSearchResult?) {

                        updateResults(response!!.getResultListTotalCount(), bookId, bookText, (response.getResultList() as MutableList<BookContentSearchResult.Book>))
                        PageActivity.openPageWithQuery(
                            bookId,
                            1,
                            pageIndex,
                            pageOffset,
                            caller,
                            bookText,
                            false
                        )
                    }

                    override fun onError(errorMessage: String?) {
                    }

                    override fun onEmpty() {
                    }
                })
        }
    }


    interface SearcherLoadMoreListener

    companion object {
        var instance: Searcher? = null

        /**
         * The lock ensures that concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): Searcher {
            if (instance == null) {
                instance = Searcher()
            }
            return instance!!
        }

    }
}
