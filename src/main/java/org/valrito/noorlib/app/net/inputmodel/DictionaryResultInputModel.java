/*
 * Maps a dictionary lookup response: a list of results, each giving a word, its id, a list of
 * entry groups (EntryListInputModel) and a list of root words with title, id and description. Gson
 * fills every field from the key in its annotation and leaves absent keys null.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DictionaryResultInputModel {
    @SerializedName("resultList")
    private List<Result> resultList;

    public List<Result> getResultList() {
        return resultList;
    }

    public class Result {
        public String getWordId() {
            return wordId;
        }

        @SerializedName("wordId")
        private String wordId;

        @SerializedName("word")
        private String word;
        @SerializedName("entryList")
        private List<EntryListInputModel> entryList;
        @SerializedName("rootWordList")
        private List<RootWordList> rootWordList;

        public List<EntryListInputModel> getEntryList() {
            return entryList;
        }

        public List<RootWordList> getRootWordList() {
            return rootWordList;
        }

        public String getWord() {
            return word;
        }
    }

    public class RootWordList {
        @SerializedName("title")
        private String title;
        /**
         * The quoted annotation string, not the field name, must match the server key; renaming
         * the field is harmless, but changing the quoted key stops it being read.
         */
        @SerializedName("discription")
        private String description;
        @SerializedName("rootId")
        private String rootId;

        public String getRootId() {
            return rootId;
        }

        public String getTitle() {
            return title;
        }
    }
}
