/*
 * Builds the app's settings screen from the nastavenia XML resource and sends clicks on four of
 * its entries to one handler, which switches on the entry key. Those actions open a mail chooser,
 * show the licence dialog, show the used-libraries dialog, or count rapid taps on the version
 * entry. A fast enough run of taps on that entry adds a fixed set of programmes to the favourites
 * kept by MainActivity. Tap timing is kept in two fields that persist between clicks.
 */
package tk.valrivo.archiveplayer.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tk.valrivo.archiveplayer.BuildConfig;
import tk.valrivo.archiveplayer.R;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

public class NastaveniaFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener
{

	/**
	 * Time of the last counted tap in milliseconds; 0 means no run of taps is in progress.
	 */
	private long aLastClick;
	private int aClickCount;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.nastavenia);

		// The same version text goes in the mail subject.
		findPreference("pref_app_name")
				.setSummary(BuildConfig.VERSION_NAME);

		// Every listener is this fragment, so onPreferenceClick must recognise each of these keys.
		findPreference("pref_app_name").setOnPreferenceClickListener(this);
		findPreference("pref_send_email").setOnPreferenceClickListener(this);
		findPreference("pref_licence").setOnPreferenceClickListener(this);
		findPreference("pref_used_libraries").setOnPreferenceClickListener(this);
	}

	public boolean onPreferenceClick(Preference preference)
	{
		String key = preference.getKey();
		// Returning true marks the click as handled; any key not listed returns false and gets the
		// framework's default handling.
		switch (key)
		{
			case "pref_send_email":
				sendMail();
				return true;
			case "pref_licence":
				showLicence();
				return true;
			case "pref_used_libraries":
				showUsedLibs();
				return true;
			case "pref_app_name":
				appNameEasterEgg();
				return true;
			default:
				return false;
		}
	}

	private void sendMail()
	{
		// ACTION_SENDTO with a mailto URI limits the matching apps to ones that handle mail.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
									Uri.fromParts("mailto", "support@player.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);
		// When no app can take the intent, a short toast replaces a crash.
		try {
			startActivity(Intent.createChooser(emailIntent,
					getActivity().getString(R.string.settings_send_mail)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), R.string.settings_no_mail_client,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showLicence()
	{
		// The current year is passed as a format argument, so the licence text always shows the
		// year of viewing.
		int rok = Calendar.getInstance().get(Calendar.YEAR);
		MainActivity.zobrazPotvrdzovaciDialog(getActivity().getString(
				R.string.settings_licence_title), getActivity().getString(
				R.string.settings_licence_text, rok), getActivity().getString(R.string.ok), null,
				android.R.drawable.ic_dialog_info, null, getActivity());
	}

	private void showUsedLibs()
	{
		MainActivity.zobrazPotvrdzovaciDialog(getActivity().getString(
				R.string.settings_used_libs_title), getActivity().getString(
				R.string.settings_used_libs_text), getActivity().getString(R.string.ok), null,
				android.R.drawable.ic_dialog_info, null, getActivity());
	}

	// More than ten taps, each within 400 ms of the previous one, add a preset list of favourites
	private void appNameEasterEgg()
	{
		// Example: taps at 0, 300 and 650 ms count 1, 2 and 3. A tap at 1100 ms (450 ms gap)
		// clears both fields without being counted, so the next tap starts again at 1.
		long click = System.currentTimeMillis();
		if (aLastClick == 0)
		{
			aClickCount++;
			aLastClick = click;
			return;
		}

		long diff = click - aLastClick;
		if (diff < 400)
		{
			aClickCount++;
			aLastClick = click;
			// The 11th quick tap passes this check. The count is reset but aLastClick is not, so
			// another 11 quick taps fire the action again.
			if (aClickCount > 10)
			{
				aClickCount = 0;
				Toast.makeText(getActivity(), "OK :-)", Toast.LENGTH_SHORT).show();
				pridajOblubene();
			}
			return;
		}
		aClickCount = 0;
		aLastClick = 0;
	}

	private void pridajOblubene()
	{
		// Both values come from static fields on MainActivity. The method does nothing while the
		// programme list has not been loaded.
		MainActivity aMainActivity = MainActivity.aMainActivity;
		List<NazovRelacie> aRelacie = MainActivity.aRelacie;
		if (aRelacie == null)
		{
			return;
		}

		ArrayList<NazovRelacie> aListRelacie = new ArrayList<>();

		// Twenty-two preset ids are looked up by name in the loaded list. A lookup can return
		// null, which the loop below handles.
		aListRelacie.add(NazovRelacie.valueOf("SPEKTRUM", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("EUROSKOP", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("CESTOVATELSKE_KINO", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("STUDIO_SVET", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("LITERARNA_REVUE", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("PALENICA", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("THE_ENLISH_WE_SPEAK", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("CASABLANCA", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("METEOR", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("HISTORIE_CESKEHO_ZLOCINU", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("CITANIE_NA_POKRACOVANIE__ARCHIV_EXTRA", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("ROZHLASOVE_HRY__ARCHIV_EXTRA", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("ROZPRAVKY__ARCHIV_EXTRA", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("PUBLIXING", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("SLOVART", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("AUDIONOVINKY", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("AUDIOKNIHY_NAHLAS", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("NAPOSLECH_CZ", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("LIVE_SK", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("LIVE_CZ", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("LIVE_UK", aRelacie));
		aListRelacie.add(NazovRelacie.valueOf("LIVE_US", aRelacie));

		for(NazovRelacie lRelacia : aListRelacie)
		{
			// Presets missing from the list are skipped. The favourite state is toggled only when it
			// is not set yet, so running this twice never removes an entry.
			if(lRelacia != null && !aMainActivity.jeOblubene(lRelacia))
			{
				aMainActivity.zmenStavOblubene(lRelacia);
			}
		}
	}
}
