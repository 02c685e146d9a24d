/*
 * Covers the feedback flow and the photo pager. The feedback test refuses an empty submission and
 * sends a text. It then checks that the sent entry is stored under the logged-in account and
 * listed in the history, and opens its detail and a second, already-replied feedback by id. The
 * pager test hands PhotoActivity two image paths and checks that it builds a page for each.
 */
package com.dalrolix.water.ui.more;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrolix.water.AppTestBase;
import com.dalrolix.water.R;
import com.dalrolix.water.entity.DbFeedBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndPhotosTest extends AppTestBase {

    @Test
    public void feedbackIsCheckedSentStoredListedAndItsDetailShown() throws Exception {
        loginAs("13812345678", "123456");
        FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
        // Submitting before anything is typed must be refused with the prompt toast.
        a.findViewById(R.id.btfankui).performClick();
        assertEquals(a.getString(R.string.fb_inputfbcontent), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_fankuicontent)).setText("希望增加水质推送");
        a.findViewById(R.id.btfankui).performClick();
        waitFor(() -> a.getString(R.string.fb_submitsuccess).equals(ShadowToast.getTextOfLatestToast()));
        ListView history = a.findViewById(R.id.lv_history);
        // The history holds one entry, the feedback just sent, because no other feedback was sent
        // earlier in this test.
        assertEquals(1, history.getAdapter().getCount());
        DbFeedBack sent = (DbFeedBack) history.getAdapter().getItem(0);
        assertEquals("13812345678", sent.getAccount());

        shadowOf(history).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        // Tapping a history row passes its reply id to the detail screen as feedBackid.
        assertEquals(sent.getReplyId(), next.getStringExtra("feedBackid"));
        FeedbackDetail detail = Robolectric.buildActivity(FeedbackDetail.class, next).setup().get();
        TextView content = detail.findViewById(R.id.tv_fbcontent);
        waitFor(() -> "希望增加水质推送".equals(content.getText().toString()));

        // The detail screen is opened directly with id 1, whose loaded data carries a reply, so
        // the reply text and replier can be checked.
        FeedbackDetail replied = Robolectric.buildActivity(FeedbackDetail.class,
                new Intent().putExtra("feedBackid", "1")).setup().get();
        TextView reply = replied.findViewById(R.id.tv_recontent);
        waitFor(() -> "已在排期中，感谢建议".equals(reply.getText().toString()));
        assertEquals("河长办", ((TextView) replied.findViewById(R.id.tv_reuser)).getText().toString());
    }

    @Test
    public void photoPagerShowsEachPage() {
        // The image paths go in as an ArrayList under the __data__ extra.
        Intent intent = new Intent().putExtra("__data__", new ArrayList<>(Arrays.asList("photograph/seed_1.png", "photograph/seed_2.png")));
        PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.vp_photo);
        assertEquals(2, pager.getAdapter().getCount());
        // A count above zero shows the pager inflated at least one page during setup.
        assertTrue(pager.getChildCount() > 0);
    }
}
