package com.pelnevo.farmer.account;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnevo.farmer.AppTest;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.safe.CheckCountryActivity;
import com.pelnevo.farmer.activity.safe.UserRigisteActivity;
import com.pelnevo.farmer.fragment.safe.TeacherRegistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import indexlib.IndexBar.widget.IndexBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city picker with its index bar, from the organisation registration form.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    /** Opens the picker from the form's city field and waits for the list. */
    static CheckCountryActivity open(UserRigisteActivity register) {
        Ui.click(Ui.fragment(register, TeacherRegistFragment.class).getView(), R.id.countryEt);
        CheckCountryActivity picker = Ui.next(register, CheckCountryActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        return picker;
    }

    /**
     * Presses the index bar at the letter-th of its five letters (B C G H S: 北京 成都 广州 杭州 上海),
     * taps the city's row and hands the picker's result back to the form.
     */
    static void choose(UserRigisteActivity register, CheckCountryActivity picker, int letter, String city) {
        Intent asked = shadowOf(register).peekNextStartedActivityForResult().intent;
        IndexBar bar = picker.findViewById(R.id.indexBar);
        Ui.touch(bar, bar.getWidth() / 2f, bar.getHeight() * (letter + 0.5f) / 5);
        Ui.tapRow(picker.findViewById(R.id.recyclerView), R.id.country, city);
        assertTrue(picker.isFinishing());
        shadowOf(register).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void theIndexBarJumpsToALetterAndTheChosenCityReturnsToTheForm() throws Exception {
        Ui.signedOut();
        UserRigisteActivity register = Robolectric.buildActivity(UserRigisteActivity.class).setup().get();
        CheckCountryActivity picker = open(register);
        assertEquals("所在城市", ((TextView) picker.findViewById(R.id.nameTv)).getText().toString());
        RecyclerView list = picker.findViewById(R.id.recyclerView);

        // a retry reloads the cities, not the countries
        RecyclerView.Adapter first = list.getAdapter();
        Ui.click(picker, R.id.replaceRl);
        AppTest.waitFor(() -> list.getAdapter() != first && list.getAdapter().getItemCount() == 5);

        choose(register, picker, 4, "上海市");
        assertEquals("S", ((TextView) picker.findViewById(R.id.tvSideBarHint)).getText().toString());
        assertEquals("上海市", ((TextView) Ui.fragment(register, TeacherRegistFragment.class).getView().findViewById(R.id.countryEt)).getText().toString());
    }
}
