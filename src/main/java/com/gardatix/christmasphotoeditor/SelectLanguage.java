/*
 * Lists the app's languages in a one-column RecyclerView and saves the chosen code in the
 * "LangPrefs" shared preferences, then starts Home and finishes. languageNames, languagePreviews
 * and languageCodes are parallel: the row at position i shows languageNames[i] and
 * languagePreviews[i], and a tap on it stores languageCodes[i]. getItemCount uses only
 * languageNames, so all three arrays must keep the same order and length, 45 each. Back also
 * reopens Home and sets "isSelected" without writing a code.
 */
package com.gardatix.christmasphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SelectLanguage extends Activity {
    RecyclerView langList;
    /**
     * Row labels, and also the source of the item count; a new entry needs matching entries at the
     * same index in the other two arrays.
     */
    String[] languageNames = new String[]{"English", "Afrikaans", "Arabic",
                "Bengali",  "Bulgarian", "Catalan", "Chinese",
            "Croatian", "Czech", "Danish", "Dutch", "Filipino",
            "Finnish", "French", "German", "Greek", "Gujarati",
            "Hindi", "Hungarian", "Indonesian", "Italian",
            "Japanese", "Javanese", "Kannada", "Korean",
            "Latin", "Malayalam", "Marathi", "Nepali", "Norwegian",
            "Persian", "Polish", "Portuguese", "Punjabi",
            "Romanian", "Russian", "Serbian", "Spanish",
            "Swedish", "Tamil", "Telugu", "Thai", "Ukrainian",
            "Urdu", "Vietnamese"};
    /**
     * Labels in each language's own script, stored as Unicode escapes. The row binder reads them
     * only by position.
     */
    String[] languagePreviews = new String[]{
            "English",            // en
            "Afrikaans",          // af
            "\u0639\u0631\u0628\u064a",               // ar (Arabic)
            "\u09ac\u09be\u0982\u09b2\u09be",              // bn (Bengali)
            "\u0431\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438",          // bg (Bulgarian)
            "catal\u00e0",             // ca (Catalan)
            "\u4e2d\u570b\u4eba",              // zh (Chinese)
            "Hrvatski",           // hr (Croatian)
            "\u010de\u0161tina",            // cs (Czech)
            "dansk",              // da (Danish)
            "Nederlands",         // nl (Dutch)
            "Filipino",           // fil (Filipino/Tagalog)
            "Suomalainen",        // fi (Finnish)
            "fran\u00e7ais",           // fr (French)
            "Deutsch",            // de (German)
            "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac",           // el (Greek)
            "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0",            // gu (Gujarati)
            "\u0939\u093f\u0902\u0926\u0940",              // hi (Hindi)
            "Magyar",             // hu (Hungarian)
            "Indonesian",         // id (Indonesian)
            "Italiana",           // it (Italian)
            "\u65e5\u672c",               // ja (Japanese)
            "basa jawa",          // jv (Javanese)
            "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1",              // kn (Kannada)
            "\ud55c\uad6d\uc778",              // ko (Korean)
            "Latinus",            // la (Latin)
            "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02",            // ml (Malayalam)
            "\u092e\u0930\u093e\u0920\u0940",              // mr (Marathi)
            "\u0928\u0947\u092a\u093e\u0932\u0940",             // ne (Nepali)
            "norsk",              // no (Norwegian)
            "\u0641\u0627\u0631\u0633\u06cc",              // fa (Persian/Farsi)
            "Polskie",            // pl (Polish)
            "portugu\u00eas",          // pt (Portuguese)
            "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40",            // pa (Punjabi)
            "Rom\u00e2n\u0103",             // ro (Romanian)
            "\u0440\u0443\u0441\u0441\u043a\u0438\u0439",            // ru (Russian)
            "\u0421\u0440\u043f\u0441\u043a\u0438",             // sr (Serbian)
            "Espa\u00f1ola",           // es (Spanish)
            "svenska",            // sv (Swedish)
            "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd",              // ta (Tamil)
            "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41",             // te (Telugu)
            "\u0e44\u0e17\u0e22",                // th (Thai)
            "\u0443\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0438\u0439",        // uk (Ukrainian)
            "\u0627\u0631\u062f\u0648",               // ur (Urdu)
            "Ti\u1ebfng Vi\u1ec7t"          // vi (Vietnamese)
    };

    /**
     * The values written to "code" in LangPrefs, stored exactly as listed, including the
     * three-letter "fil". For example, tapping row 11 stores "fil" and tapping row 0 stores "en".
     */
    String[] languageCodes = new String[]{
            "en",  // English
            "af",  // Afrikaans
            "ar",  // Arabic
            "bn",  // Bengali
            "bg",  // Bulgarian
            "ca",  // Catalan
            "zh",  // Chinese
            "hr",  // Croatian
            "cs",  // Czech
            "da",  // Danish
            "nl",  // Dutch
            "fil", // Filipino
            "fi",  // Finnish
            "fr",  // French
            "de",  // German
            "el",  // Greek
            "gu",  // Gujarati
            "hi",  // Hindi
            "hu",  // Hungarian
            "id",  // Indonesian
            "it",  // Italian
            "ja",  // Japanese
            "jv",  // Javanese
            "kn",  // Kannada
            "ko",  // Korean
            "la",  // Latin
            "ml",  // Malayalam
            "mr",  // Marathi
            "ne",  // Nepali
            "no",  // Norwegian
            "fa",  // Persian
            "pl",  // Polish
            "pt",  // Portuguese
            "pa",  // Punjabi
            "ro",  // Romanian
            "ru",  // Russian
            "sr",  // Serbian
            "es",  // Spanish
            "sv",  // Swedish
            "ta",  // Tamil
            "te",  // Telugu
            "th",  // Thai
            "uk",  // Ukrainian
            "ur",  // Urdu
            "vi"   // Vietnamese
    };


    /**
     * Home is started before super finishes this activity. "isSelected" becomes true even though
     * no row was tapped, so any "code" saved earlier stays as it was.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),Home.class));
        // commit() writes synchronously, so the flag is on disk before this activity finishes.
        getSharedPreferences("LangPrefs", MODE_PRIVATE).edit().putBoolean("isSelected",true).commit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_language);
        langList=findViewById(R.id.langList);
        // A span count of 1 with vertical orientation gives a single-column scrolling list.
        GridLayoutManager manager=new GridLayoutManager(getApplicationContext(),1);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        langList.setLayoutManager(manager);
        langList.setAdapter(new LanguageAdapter());

        // The application object loads the banner into this container, as on Home.
        LinearLayout adView = findViewById(R.id.adView);
        ((Global) getApplication()).loadBannerAd(this, adView);

    }

    /**
     * Holds no state of its own and reads the outer activity's arrays, so changing those arrays
     * changes what the list shows and stores.
     */
    public  class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

        public LanguageAdapter() {

        }

        @Override
        public void onBindViewHolder(LanguageViewHolder languageViewHolder, int position) {
           // The same position indexes the names and previews, which keeps each label beside its
           // own preview.
           languageViewHolder.languageName.setText(languageNames[position]);
            languageViewHolder.languagePreview.setText(languagePreviews[position]);
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lang_item, parent, false);

            return new LanguageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return languageNames.length;
        }


        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView languageName,languagePreview;
            CardView languageCard;

            public LanguageViewHolder(View view) {
                super(view);
                languageName=view.findViewById(R.id.language);
                languagePreview=view.findViewById(R.id.langPreview);
                languageCard=view.findViewById(R.id.languageView);
                // The listener is set once per holder, but the position is read at click time, so
                // a recycled holder stores the code of the row it currently shows.
                languageCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code and flag are written in one edit. Home is started and this activity
                        // finishes, so back from the new Home does not return to this list.
                        getSharedPreferences("LangPrefs", MODE_PRIVATE).edit().putString("code",languageCodes[getAdapterPosition()]).putBoolean("isSelected",true).commit();
                        startActivity(new Intent(getApplicationContext(),Home.class));
                        finish();
                    }
                });
            }
        }

    }
}
