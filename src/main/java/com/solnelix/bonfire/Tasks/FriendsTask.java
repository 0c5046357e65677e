/*
 * Reads stored friends and contacts on a background thread and binds them, through a
 * FriendsAdapter, to the list or grid view passed to the constructor. Construction runs init,
 * which opens both BonfireDb tables, sets up round image options and wires the search box and its
 * clear button at once. onPreExecute starts a loader, doInBackground reads only the tables whose
 * flags are set and builds the adapter, and onPostExecute filters it by the current search text,
 * attaches it and dismisses the loader. The adapter field is shared with the search listeners,
 * which skip filtering until it is set.
 */
package com.solnelix.bonfire.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.solnelix.bonfire.Adapters.FriendsAdapter;
import com.solnelix.bonfire.BonfireConsts;
import com.solnelix.bonfire.BonfireDb;
import com.solnelix.bonfire.BonfireREST;
import com.solnelix.bonfire.BonfireUtil;
import com.solnelix.bonfire.DisplayHelper;
import com.solnelix.bonfire.Friends;
import com.solnelix.bonfire.R;
import com.sromku.simple.fb.SimpleFacebook;

import org.json.JSONArray;

/**
 * The task takes no input, reports no progress, and yields the built adapter.
 */
public class FriendsTask extends AsyncTask<Void, Void, FriendsAdapter>
{
	private static String TAG = "FRIENDS";

	private AQuery aq;
	/**
	 * Found in onPreExecute and dismissed in onPostExecute, so both must run on the same screen.
	 */
	private ImageView iv;
	private GridView gv;

	/**
	 * Used for round, square member thumbnails 50dp wide.
	 */
	private ImageOptions options;

	private Context context;

	/* Friends Specific */
	protected FriendsAdapter adapter;
	/**
	 * doInBackground reads these flags, except social_included, which goes to the adapter.
	 */
	protected boolean friends_included;
	protected boolean contacts_included;
	protected boolean social_included;
	protected Friends friends_helper;
	protected BonfireDb contacts_db;
	protected BonfireDb friends_db;
	protected BonfireREST rest;

	private AdapterView.OnItemClickListener on_item_click = new AdapterView.OnItemClickListener()
	{
		private SimpleFacebook mFacebook;

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
		{

		}
	};

	private ListView lv;

	/**
	 * The booleans come in the order contacts, friends, social, which differs from the field
	 * order, and each one sets the flag with its own name.
	 */
	public FriendsTask(Friends friends_helper, boolean contacts, boolean friends, boolean social, GridView gv)
	{
		init();
		this.friends_helper = friends_helper;
		friends_included = friends;
		social_included = social;
		contacts_included = contacts;
		this.gv = gv;
	}

	public FriendsTask(Friends friends_helper, boolean contacts, boolean friends, boolean social, ListView lv)
	{
		init();
		this.friends_helper = friends_helper;
		friends_included = friends;
		social_included = social;
		contacts_included = contacts;
		this.lv = lv;
	}

	private void init()
	{
		context = BonfireConsts.getContext();
		rest = new BonfireREST();
		friends_db = new BonfireDb(context, "friends");
		contacts_db = new BonfireDb(context, "contact_phones");
		// Set before any _get call, so the contacts read in doInBackground uses this LIMIT.
		contacts_db.LIMIT = "500";
		aq = BonfireConsts.getAQuery();
		options = new ImageOptions();
		options.round = BonfireUtil.getPxFromDp(50);
		options.ratio = 1f;
		options.targetWidth = BonfireUtil.getPxFromDp(50);

		// Wired before loading, so typing early only toggles the clear button until the adapter
		// exists.
		setFriendSearch();

	}

	@Override
	protected void onPreExecute()
	{
		iv = aq.id(R.id.loading).getImageView();
		DisplayHelper.loader(iv);
	}

	@Override
	protected FriendsAdapter doInBackground(Void... params)
	{
		// A source whose flag is false stays an empty array, not null.
		JSONArray friends_array = new JSONArray();
		JSONArray contacts = new JSONArray();
		if (friends_included)
		{
			friends_array = friends_db._get();
			if (friends_array != null && friends_array.length() == 0)
			{

			}
		}
		if (contacts_included)
		{
			contacts = contacts_db._get();
		}

		// Stored in the field as well as returned, so the search listeners can reach it.
		adapter = getFriendsAdapter(friends_array, contacts);

		return adapter;
	}

	@Override
	protected void onPostExecute(FriendsAdapter result)
	{
		super.onPostExecute(result);
		EditText friendsSearch = aq.id(R.id.friendsSearch).getEditText();
		if (friendsSearch != null)
		{
			// Applies any text typed while loading was still running.
			result.getFilter().filter(friendsSearch.getText());
			// Added beside the watcher from setFriendSearch, which also filters once the adapter
			// is set.
			friendsSearch.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					adapter.getFilter().filter(s);
				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

			});
		}

		// lv is checked first; if neither view was given, the adapter is built but never attached.
		if (lv != null)
		{
			lv.setOnItemClickListener(on_item_click);
			lv.setAdapter(result);
		}
		else
			if (gv != null)
			{
				gv.setOnItemClickListener(on_item_click);
				gv.setAdapter(result);
			}

		DisplayHelper.dismiss(iv);
	}

	/**
	 * Runs on the background thread; a subclass can override it to supply another adapter.
	 */
	protected FriendsAdapter getFriendsAdapter(JSONArray friends_array, JSONArray contacts)
	{
		return new FriendsAdapter(BonfireConsts.getContext(), friends_array, contacts, social_included, friends_helper);
	}

	private void setFriendSearch()
	{
		aq.id(R.id.friendsSearchClear).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Setting empty text also fires the watcher below, which hides the clear button.
				aq.id(R.id.friendsSearch).text("");
				// adapter is null until the load finishes
				if (adapter != null)
					adapter.getFilter().filter(null);

			}
		});

		EditText friends_search = (EditText) BonfireConsts.getActivity().findViewById(R.id.friendsSearch);
		InputMethodManager imm = (InputMethodManager) BonfireConsts.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (friends_search != null)
		{
			// Hides the keyboard when the task is created.
			imm.hideSoftInputFromWindow(friends_search.getWindowToken(), 0);
			friends_search.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Show the clear button only while there is search text
					if (s.length() > 0)
					{
						aq.id(R.id.friendsSearchClear).visible();
					}
					else
					{
						aq.id(R.id.friendsSearchClear).gone();
					}

					// adapter is null until the load finishes, which then filters by the text typed
					if (adapter != null)
						adapter.getFilter().filter(s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}

			});
		}
	}

}
