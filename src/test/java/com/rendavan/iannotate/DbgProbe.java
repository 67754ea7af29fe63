package com.rendavan.iannotate;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import com.rendavan.android.iannotate.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class DbgProbe {
    @Test
    public void t() throws Exception {
        PdfActivityV2 a = ViewerFixture.open(ViewerFixture.pdf("Doc.pdf", "Alpha", "Beta word", "Gamma word"));
        a.findViewById(R.id.search_util_button).performClick();
        a.findViewById(R.id.search_image_button).performClick();
        ViewerFixture.idle(300);
        EditText query = a.findViewById(R.id.search_edit_text_view);
        query.setText("word");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ViewerFixture.idle(3000);
        ListView results = a.findViewById(R.id.search_results_listview);
        System.out.println("results " + results + " " + (results == null ? null : results.getAdapter().getCount()) + " data " + com.rendavan.iannotate.util.SearchUtilData.getSearchResults(ViewerFixture.document.getFilePath()));
        StringBuilder tree = new StringBuilder();
        Screenshots.dump(a.getWindow().getDecorView(), "", tree);
        System.out.print(tree);
        AppFixture.reset();
    }
}
