/*
 * Renders each Game offer as a list row and wires the row's buttons to open the offer's app, web
 * page or task. getView chooses what to show from completed, type, webOffer and whether the
 * offer's package has a launch intent on this device. Each click listener reads
 * offers.get(position) again at tap time. Offer images load through OfferImageTask, which
 * downloads off the UI thread and caches the bitmap on the Game, so later getView calls can set it
 * directly.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.rewards.data.AppConfig;
import app.rewards.model.Game;
import app.rewards.net.ApiClient;

import fendator.freecryptogram.Activities.AdminActivity;
import fendator.freecryptogram.R;

import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class OfferListAdapter extends ArrayAdapter<Game> {

	private final Activity activity;
	private final ArrayList<Game> offers;

	public OfferListAdapter(Activity activity, ArrayList<Game> offers) {
		super(activity, R.layout.actividad_row_offers, offers);
		this.activity = activity;
		this.offers = offers;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.actividad_row_offers, null, true);

		ImageView imageView = rowView.findViewById(R.id.imgOffer);
		TextView titleText = rowView.findViewById(R.id.txtTitle);
		TextView descText = rowView.findViewById(R.id.txtDescription);
		TextView txtPromo = rowView.findViewById(R.id.txtPromotions);
		Button btnOpen = rowView.findViewById(R.id.btnOpen);
		Button btnAction = rowView.findViewById(R.id.btnAction);
		RelativeLayout layout = rowView.findViewById(R.id.offerRow);
		RelativeLayout layoutReload = rowView.findViewById(R.id.offerRowReload);
		RelativeLayout layoutCompleted = rowView.findViewById(R.id.offerRowCompleted);
		TextView txtDoIt = rowView.findViewById(R.id.txtDoIt);
		RelativeLayout rowClickArea = rowView.findViewById(R.id.rowClickArea);

		// A completed offer shows only the completed layout and leaves the image, texts and
		// buttons unset. The row click listener below is still attached to it.
		if(offers.get(position).completed) {
			layout.setVisibility(View.GONE);
			layoutReload.setVisibility(View.GONE);
			layoutCompleted.setVisibility(View.VISIBLE);
		}else {
			// The image comes first from the cached bitmap on the Game, then from a download when
			// imageUrl is non-empty. Otherwise the image view is hidden. Each call without a
			// cached bitmap starts a new download.
			if(offers.get(position).image == null) {
				if(offers.get(position).imageUrl != null && !offers.get(position).imageUrl.equals("")) {
					new OfferImageTask(offers.get(position).imageUrl, imageView, position).execute();
				}else {
					imageView.setVisibility(View.GONE);
				}
			}else {
				imageView.setImageBitmap(offers.get(position).image);
			}

			titleText.setText(offers.get(position).title);
			descText.setText(offers.get(position).description);

			// Type 1 marks a task offer, which shows the DO IT label and the points it pays. Every
			// other type shows the user's current points instead.
			if (offers.get(position).type == 1) {
				txtDoIt.setVisibility(View.VISIBLE);
				btnAction.setText("DO IT");
				txtPromo.setText("WIN: "+offers.get(position).points+" GramPoints");
			} else {
				txtDoIt.setVisibility(View.GONE);
				txtPromo.setText("Yours GramPoints: "+offers.get(position).userPoints);
			}

			if(offers.get(position).completed) txtDoIt.setVisibility(View.GONE);

			// found is true only when the package has a launch intent here. Any lookup exception,
			// such as one from a null package name, counts as not installed.
			Boolean found = false;
			try {
				found = activity.getPackageManager().getLaunchIntentForPackage(offers.get(position).packageName) != null;
			} catch (Exception e) {
				found = false;
			}

			// The Open button is hidden only when the offer is neither launchable nor installed.
			// For example, launchable true shows the button even when the app is missing.
			if (!offers.get(position).launchable && !found){
				btnOpen.setVisibility(View.GONE);
			}else {
				btnOpen.setVisibility(View.VISIBLE);
			}

			// The action button appears only for web offers whose app is not installed. For those
			// it either starts the task flow or shows a reminder of which email to sign in with
			// before opening the URL.
			if(offers.get(position).webOffer && !found) {
				btnAction.setVisibility(View.VISIBLE);
				btnAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if (offers.get(position).url != null && !offers.get(position).url.equals("")) {
							if(offers.get(position).type == 1) {	
								AdminActivity.ShowTask(offers.get(position).title, offers.get(position).description, offers.get(position).url, offers.get(position).howManyWinTask, offers.get(position).points, offers.get(position).id);
							}else {					
								try {
									// The dialog can't be dismissed except with OK, so the URL
									// opens only after the reminder is acknowledged. Code 102
									// marks a failure raised inside the dialog.
									new AlertDialog.Builder(activity)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle("Important!")
										.setMessage("Remember Login With Same Email: \n\n" + AppConfig.getPrefs().getEmail())
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									    	public void onClick(DialogInterface dialog, int which) {
												try {
													activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offers.get(position).url)));
												} catch (ActivityNotFoundException e) {
													Toast.makeText(activity, "An error has occurred, please try again (102)", Toast.LENGTH_LONG).show();
												}
									    	}
										}).setCancelable(false).show();
								} catch(Exception e) {
									// If building or showing the dialog throws, the URL is opened
									// directly so the tap still leads somewhere, with code 101
									// shown on failure.
									try {
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offers.get(position).url)));
									} catch (ActivityNotFoundException er) {
										Toast.makeText(activity, "An error has occurred, please try again (101)", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				});
			}else {
				btnAction.setVisibility(View.GONE);
			}
		}
		
		// Web offers always open their URL on a row tap, even when completed. Other offers act
		// only when uncompleted and of type 0: the installed app is launched first, and the URL is
		// the fallback. A non-web task offer, or any completed non-web offer, ignores the tap.
		rowClickArea.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
	
				if(offers.get(position).webOffer) {
					if (offers.get(position).url != null && !offers.get(position).url.equals("")) {
						try {
				        	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offers.get(position).url)));
				        } catch (ActivityNotFoundException e) {
				        	Toast.makeText(activity, "An error has occurred, please try again (101)", Toast.LENGTH_LONG).show();
				        }
					}
				}else {
					if (!offers.get(position).completed) {
						if (offers.get(position).type == 0) {
							Boolean flag = false;
							try {								
								final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(offers.get(position).packageName);
								if(intent != null){
									activity.startActivity(intent);
									flag = true;
								}
							}catch(Exception e) {}
							
							if(!flag && offers.get(position).url != null && !offers.get(position).url.equals("")) {
								try {
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offers.get(position).url)));
								} catch (ActivityNotFoundException e) {
									Toast.makeText(activity, "An error has occurred, please try again (101)", Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			}
		});

		btnOpen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// For type 0, a non-empty URL is required even to launch the installed app, so
				// with an empty URL the tap does nothing. Type 1 opens the URL. Other types do
				// nothing.
				if (offers.get(position).type == 0) {
					if (offers.get(position).url != null && !offers.get(position).url.equals("")) {
						Boolean flag = false;
						try {								
							final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(offers.get(position).packageName);							
							if(intent != null){
								activity.startActivity(intent);
								flag = true;
							}
						}catch(Exception e) {}
						
						if(!flag) {
							try {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offers.get(position).url)));
							} catch (ActivityNotFoundException e) {
								Toast.makeText(activity, "An error has occurred, please try again (101)", Toast.LENGTH_LONG).show();
							}
						}					
					}
				} else if (offers.get(position).type == 1) {
					if (offers.get(position).url != null && !offers.get(position).url.equals("")) {
						try {
				        	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offers.get(position).url)));
				        } catch (ActivityNotFoundException e) {
				        	Toast.makeText(activity, "An error has occurred, please try again (101)", Toast.LENGTH_LONG).show();
				        }
					}
				}
			}

		});

		return rowView;
	}

	/**
	 * Downloads one offer image in the background. On success it shows the image in the row's
	 * ImageView and stores it on the Game at the captured position.
	 */
	public class OfferImageTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView imageView;
		private String url = "";
		private int position = 0;

	    public OfferImageTask(String url, ImageView imageView, int position) {
	    	this.url = url;
	        this.imageView = imageView;
	        this.position = position;
	    }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... sUrl) {
			try {
				InputStream input = new ApiClient().openStream(this.url, activity);
				return BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			// A null result caches nothing, so the next getView tries the download again. The
			// bitmap is stored on whichever Game sits at the captured index when the download
			// ends. The catch logs failures, such as an index that is no longer in the list.
			if(result != null) {
				try {
					imageView.setImageBitmap(result);
					offers.get(position).image = result;
				}catch (Exception e) {
					Log.e("APPLOG", "E"+e.getMessage());
				}
			}
		}
	}
}
