/*
 * Shows the valid shows from MainActivity.aRelacie in a name-sorted list, narrowed by a
 * diacritic-insensitive text search or by country checkboxes, with favorites and selection for the
 * playlist. One list, aZoznamRelacii, backs the adapter. The search filter and the checkbox
 * handler each rebuild that list in place from all valid shows, re-sort it and notify the adapter,
 * so each replaces the other's result. Favorites survive recreation as saved ids, and each toggle
 * is reported to the activity. Selecting a row writes the chosen show and a change flag into
 * MainActivity's static fields before the drawer switches.
 */
package tk.valrivo.archiveplayer.gui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import tk.valrivo.archiveplayer.R;
import tk.valrivo.archiveplayer.relacie.Krajina;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

/**
 * Fragment starajuci sa o zobrazenie zoznamu relacii a am je vybrat
 */
public class RelaciaFragment extends Fragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText aRelaciaSearch;
    private ListView aLwZoznamRelacii;
    private ArrayAdapter<NazovRelacie> aAdapter;
    /**
     * Backing list of the adapter; it is changed in place rather than replaced, because the
     * adapter holds this same object.
     */
    private List<NazovRelacie> aZoznamRelacii;
    private MainActivity aActivity;
    /**
     * Favorites that getView checks for the icon state; null until the activity or saved state
     * supplies them.
     */
    private ArrayList<NazovRelacie> aOblubeneRelacie;
    private CheckBox aSK;
    private CheckBox aCZ;
    private CheckBox aUK;
    private CheckBox aUS;
    /**
     * Bundle key under which favorites are stored as an array of show ids.
     */
    private final String SAVE_OBLUBENE = "SAVE_OBLUBENE";

    /**
     * The no-argument constructor lets the platform recreate the fragment. It takes the activity
     * from MainActivity.aMainActivity, which may be null or the destroyed one at that moment, so
     * onActivityCreated takes the activity that the fragment is attached to.
     */
    public RelaciaFragment(){
    	this(MainActivity.aMainActivity);
    	
    }
    
    
    public RelaciaFragment(MainActivity activity) {
		super();
		aActivity = activity;
		if(activity!=null){
			aOblubeneRelacie = activity.dajOblubene();
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        if(aActivity!=null) aOblubeneRelacie = aActivity.dajOblubene();
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.relacia_layout, container, false);
		aLwZoznamRelacii = (ListView) view.findViewById(R.id.lwRelacie);
		aRelaciaSearch = (EditText) view.findViewById(R.id.etRelaciaSearch);
        aSK = (CheckBox) view.findViewById(R.id.cbSK);
        aCZ = (CheckBox) view.findViewById(R.id.cbCZ);
        aUK = (CheckBox) view.findViewById(R.id.cbUK);
        aUS = (CheckBox) view.findViewById(R.id.cbUS);

        // After recreation the favorites are rebuilt from the saved ids, in saved order, looked up
        // in MainActivity.aRelacie, replacing the list taken from the activity.
        if (savedInstanceState != null) {
            aOblubeneRelacie = new ArrayList<NazovRelacie>();
            String[] ids = savedInstanceState.getStringArray(SAVE_OBLUBENE);
            if (ids != null){
                for(String id : ids){
                    aOblubeneRelacie.add(NazovRelacie.valueOf(id, MainActivity.aRelacie));
                }
            }
        }

		return view;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aActivity = (MainActivity) getActivity();
        
        //list filtered
        ArrayList<NazovRelacie> relacie = new ArrayList<NazovRelacie>();
        // Only shows whose dajPlatnost is true are listed; the filter and onCheckedChanged repeat
        // the same rule.
        for (NazovRelacie vysielanie : MainActivity.aRelacie) {
            if(vysielanie.dajPlatnost()) relacie.add(vysielanie);
        }
        // Must be assigned before the adapter is created, because the RelaciaAdapter constructor
        // passes this field to ArrayAdapter.
        this.aZoznamRelacii = Collections.synchronizedList(relacie);
        zoradZoznamRelacii();
        this.aAdapter = new RelaciaAdapter(getActivity());
        this.aLwZoznamRelacii.setAdapter(aAdapter);
        this.aLwZoznamRelacii.setOnItemClickListener(this);
        this.aRelaciaSearch.addTextChangedListener(new TextWatcher() {
	           
			@Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
				aAdapter.getFilter().filter(cs);   
            }
	           
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
                 
            }
	           
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        
        //checkboxs
        aSK.setOnCheckedChangeListener(this);
        aCZ.setOnCheckedChangeListener(this);
        aUK.setOnCheckedChangeListener(this);
    	aUS.setOnCheckedChangeListener(this);
    	
    	
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Ids are written only when favorites are known; onCreateView reads them back under the
		// same key.
		if(aOblubeneRelacie!=null){
            String[] ids = new String[aOblubeneRelacie.size()];
            int i = 0;
            for (NazovRelacie relacia : aOblubeneRelacie) {
                ids[i++] = relacia.dajId();
            }
            outState.putStringArray(SAVE_OBLUBENE, ids);
        }
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pozicia, long id) {
		NazovRelacie relacia = (NazovRelacie) aLwZoznamRelacii.getItemAtPosition(pozicia);
		// Reference comparison: the change flag is true only when a different show object is
		// chosen, so picking the current show again leaves it false.
		if(relacia!=MainActivity.aRelacia){
			MainActivity.aRelacia = relacia;
			MainActivity.aZmenaRelacie = true;
		}else{
			MainActivity.aZmenaRelacie = false;
		}
		// aActivity is set in onActivityCreated; the static activity stays as the fallback.
		if(aActivity==null) aActivity = MainActivity.aMainActivity;
		// The playlist drawer item opens on every click, whether or not the show changed.
		aActivity.selectItem(MainActivity.INDEX_DRAWER_PLAYLIST);
	}

	private void zoradZoznamRelacii(){
		// String.compareTo orders by UTF-16 code units: "Zoo" sorts before "apple", and a name
		// starting with "Č" sorts after every unaccented letter.
		Collections.sort(aZoznamRelacii, new Comparator<NazovRelacie>(){
			@Override
			public int compare(NazovRelacie lhs, NazovRelacie rhs) {
				return lhs.dajNazov().compareTo(rhs.dajNazov());
			}
		});
 	}
	
	public class RelaciaAdapter extends ArrayAdapter<NazovRelacie>{
		public RelaciaAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1, aZoznamRelacii);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every state set below must be set for each position,
			// which is why selection is set in both branches.
			if (convertView == null) {
	            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.relacia_item_layout, parent, false);
	        }
			NazovRelacie relacia = aZoznamRelacii.get(position);
			TextView nazov_text = (TextView) convertView.findViewById(R.id.rel_iw_text);
			nazov_text.setText(relacia.toString());
			ImageButton ikona = (ImageButton) convertView.findViewById(R.id.rel_iw_icon);
			//je oblubena?
			if(aOblubeneRelacie== null) return convertView;
			if(aOblubeneRelacie.contains(relacia)) ikona.setSelected(true);
			else ikona.setSelected(false);
			// The tag holds the position at bind time; the listener is replaced on each bind, so a
			// recycled icon reads the position of its current row.
			ikona.setTag(position);
			ikona.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NazovRelacie r = aZoznamRelacii.get((Integer) view.getTag());
					 // Toggles the show in the favorites list and the icon's selected state, then
					 // reports the show to the activity through zmenStavOblubene.
					 if (aOblubeneRelacie.contains(r)) {
						 aOblubeneRelacie.remove(r);
	                     view.setSelected(false);
	                 } else {
	                	 aOblubeneRelacie.add(r);
	                	 view.setSelected(true);
	                 }
					 if(aActivity!=null) aActivity.zmenStavOblubene(r);
				}
			});
			
			return convertView;
		}
		
		@Override
		public Filter getFilter() {
			return new Filter(){

				@SuppressWarnings("unchecked")
				@Override
				protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread: the results replace the backing list's content and
					// are sorted again, because filterList keeps source order.
					if (results.values == null) {
                        return;
                    }
                    aZoznamRelacii.clear();
                    aZoznamRelacii.addAll((List<NazovRelacie>) results.values);
                    zoradZoznamRelacii();
                    // Let the adapter know about the updated list 
                    notifyDataSetChanged();
				}

				@Override
				protected synchronized FilterResults performFiltering(CharSequence constraint) {
					// Create the filter results
                    FilterResults filterResults = new FilterResults();
                    // if constraint is empty return the original names
                    List<NazovRelacie> relacie = new  ArrayList<NazovRelacie>();
                    // Runs on a worker thread and builds fresh lists from MainActivity.aRelacie,
                    // so within the filter only publishResults touches the adapter's list.
                    for (NazovRelacie relacia : MainActivity.aRelacie) {
                        if(relacia.dajPlatnost()) relacie.add(relacia);
                    }
                    List<NazovRelacie> originalList = Collections.synchronizedList(relacie);
                    List<NazovRelacie> filterList = Collections.synchronizedList(new ArrayList<NazovRelacie>());
                    // The query is only lowercased, while names are also stripped of diacritics:
                    // "Čas" becomes "cas" and matches the query "cas", but the query "čas" matches
                    // no name, since stripped names hold no "č".
                    constraint = constraint.toString().toLowerCase();
                    for (NazovRelacie relacia : originalList) {
                    	String text = Normalizer.normalize(relacia.dajNazov(), Normalizer.Form.NFD);
                        String nazov = text.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
                        if(nazov.contains(constraint)){
                        	filterList.add(relacia);
                        }
                    }
                    filterResults.values = filterList;
                    return filterResults;
				}
				
			};
		}
	}


    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ArrayList<NazovRelacie> relacie = new ArrayList<NazovRelacie>();
        for (NazovRelacie vysielanie : MainActivity.aRelacie) {
            if(vysielanie.dajPlatnost()) relacie.add(vysielanie);
        }
        List<NazovRelacie> originalList = Collections.synchronizedList(relacie);
        HashSet<Krajina> nastavenia = new HashSet<Krajina>();
        // Rebuilt from all valid shows, not from the search result. With SK and CZ checked the set
        // is {SK, CZ}, so UK and US shows drop out; with no box checked the list becomes empty.
        aZoznamRelacii.clear();
        if(aSK.isChecked()) nastavenia.add(Krajina.SK);
        if(aCZ.isChecked()) nastavenia.add(Krajina.CZ);
        if(aUK.isChecked()) nastavenia.add(Krajina.UK);
        if(aUS.isChecked()) nastavenia.add(Krajina.US);
        for(NazovRelacie relacia : originalList){
            if (nastavenia.contains(relacia.dajKrajinu()))aZoznamRelacii.add(relacia);
        }
        zoradZoznamRelacii();
        // The same in-place update as publishResults, so the adapter sees the change through the
        // shared list.
        aAdapter.notifyDataSetChanged();
    }
}
