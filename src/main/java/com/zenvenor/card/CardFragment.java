/*
 * Shows one card found by the idCoupon argument: its name, description and address text, a row of
 * contact buttons, and an image gallery. onCreateView inflates and binds the views;
 * onActivityCreated then reads the card from the cards table through the application's shared
 * DBClient, which also sets dir. Only for a found card does it build buttons from cards_contacts
 * and the gallery from card_images. Each gallery slot starts as a spinner and is swapped either at
 * once for a bitmap from FileCache or later through updateImage, whose index matches the one given
 * to DownloadImageTaskCard. The instance is retained across configuration changes.
 */
package com.zenvenor.card;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvenor.R;
import com.zenvenor.ZenveNor;
import com.zenvenor.utils.DBClient;
import com.zenvenor.utils.FileCache;
import com.zenvenor.utils.Logger;

import java.io.File;

public class CardFragment extends Fragment implements View.OnClickListener {
	
	final private String TAG = "CardFragment";

	private Logger log;
    
    public static final String ARG_POSITION = "position";
	private String url_img;
	/**
	 * Null until updateCardView finds a card; setGallery and the FileCache both read it, so they
	 * must run after that lookup.
	 */
	private String dir;
	private boolean isLargeLayout;
	private int idZenveNor;
	
	private LinearLayout cardGallery;
	private LinearLayout ll_cardContacts;
	private TextView tv_card_denominazione;
	private TextView tv_card_descrizione;
	private TextView tv_card_indirizzo;
	/**
	 * Parallel arrays sized to the image row count: spinner[i] is the placeholder for
	 * imageView[i], and updateImage relies on that shared index.
	 */
	private ImageView[] imageView;
	private ProgressBar spinner[];
	private ImageButton btn_moby;
	private ImageButton btn_mail;
	private ImageButton btn_phone;
	private ImageButton btn_url;
	private ImageButton btn_social_fb;
	private int mCurrentPosition = -1;
	
	private FileCache fileCache;
	private DBClient dbClient;
	/**
	 * Width, height and margin come from integer resources in onCreate and are used as pixel sizes
	 * in the gallery's LayoutParams.
	 */
	private int img_dim_w;
	private int img_dim_h;
	private int img_margin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		log = new Logger(TAG);
		log.debug("onCreate");

		// Get tracker.
	    ZenveNor appState = (ZenveNor) getActivity().getApplication();
	    // This is the same cached APP_TRACKER as the reservation screen; only the screen name
	    // differs.
	    Tracker t = appState.getTracker(ZenveNor.TrackerName.APP_TRACKER);

	    // Set screen name.
	    t.setScreenName("Card");

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
        
        // The application's single DBClient is reused for every query in this fragment.
        dbClient = appState.dbClient;       
        
        url_img = getResources().getString(R.string.url_img);   
        // Read from a boolean resource, so it follows the device configuration; here it is only
        // logged.
        isLargeLayout = getResources().getBoolean(R.bool.large_layout);   
        log.debug("large_layout: " +isLargeLayout);
        
        img_dim_w = getResources().getInteger(R.integer.dim_img_card_w);
        img_dim_h = getResources().getInteger(R.integer.dim_img_card_h);
        img_margin = getResources().getInteger(R.integer.dim_margin_img_card);
        log.debug("img_dim_w: "+img_dim_w+"  img_dim_h: "+img_dim_h+"  img_margin: "+img_margin);
        
        // Keep the fragment instance across configuration changes
        setRetainInstance(true);
       
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Bundle args = getArguments();
        // Loads whenever there are arguments, also after a restore, since the new views start empty.
        if (args != null) {    	
            // updateCardView must run first because it sets dir, which FileCache needs; a result
            // of 0 means no card row, and then contacts and gallery are skipped.
            int id_card = updateCardView(args.getInt("idCoupon"));   
            if(id_card > 0){
				// setup ImageCache instance
                fileCache = new FileCache(getActivity(), dir);            
            
	            // set Contacts of Card
	            setContacts(id_card);
            
	            // set Gallery of Card
	            setGallery(id_card, fileCache);
            }
        }
    }

    // Fills the card texts for the given coupon and returns the card id (0 if none)
    private int updateCardView(int id_coupon) {
    	log.debug("updateCardView("+id_coupon+")");

    	// Stays 0 when id_coupon is not positive or no row matches.
    	int idCard = 0;
        
        if(id_coupon > 0){
	        String[] idCoupon = {String.valueOf(id_coupon)};
	    	// Passing null for the columns selects every column; the id is bound to the ?
	    	// placeholder. Only the first matching row is read.
	    	Cursor cursor = dbClient.query("cards", null, "idCoupon = ?", idCoupon, null, null, null);    	
	
	    	if(cursor.moveToFirst()){
	    		log.debug("updateCardView()");
	        	
	            int col_idCard = cursor.getColumnIndex("idCard");
	            int col_idZenveNor = cursor.getColumnIndex("idZenveNor");
	            int col_denominazione = cursor.getColumnIndex("Denominazione");
	            int col_descrizione = cursor.getColumnIndex("Descrizione");
	            int col_indirizzo = cursor.getColumnIndex("Indirizzo");
	            int col_numero = cursor.getColumnIndex("Numero");
	            int col_comune = cursor.getColumnIndex("Comune");
	            int col_provincia = cursor.getColumnIndex("Provincia");
	            
	        	idCard = cursor.getInt(col_idCard);
	        	idZenveNor = cursor.getInt(col_idZenveNor);
	        	// The ZenveNor id doubles as the cache directory name and the URL path segment
	        	// for this card's images.
	        	dir = String.valueOf(idZenveNor); 
	
	        	String jDenominazione = cursor.getString(col_denominazione);
	            String jDescrizione = cursor.getString(col_descrizione);
	            String jIndirizzo = cursor.getString(col_indirizzo);
	            String jNumero = cursor.getString(col_numero);
	            String jComune = cursor.getString(col_comune);
	            String jProvincia = cursor.getString(col_provincia);
	            
	            // Stored text is parsed as HTML, so tags render as styling and entities are
	            // decoded; the address joins Indirizzo and Numero with a comma first.
	            Spanned hDenominazione = Html.fromHtml(jDenominazione);
	            Spanned hDescrizione = Html.fromHtml(jDescrizione);
	            Spanned hIndirizzo = Html.fromHtml(jIndirizzo + ", " + jNumero);
	            Spanned hComune = Html.fromHtml(jComune);
	            Spanned hProvincia = Html.fromHtml(jProvincia);
	
	            tv_card_denominazione.setText(hDenominazione);
	            tv_card_descrizione.setText(hDescrizione);
	            // Joining Spanned values with + calls toString, so the address lines lose any
	            // styling and appear as plain text on three lines.
	            tv_card_indirizzo.setText(hIndirizzo+"\n"+hComune+"\n"+hProvincia);

	        }
	    	cursor.close();
        }
    	return idCard;
    	
    }
   
    @SuppressWarnings("deprecation")
	private void setGallery(int id_card, FileCache file_cache) {
		log.debug("setGallery("+id_card+")");
	
        // One LayoutParams object is shared by every slot: with width 100, height 80 and margin 5,
        // each slot takes 110 by 90 pixels of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		img_dim_w, img_dim_h);
	 	lp.setMargins(img_margin, img_margin, img_margin, img_margin);

        
	    int j=0;
	    String[] idCard = {String.valueOf(id_card)};
		// A fresh cursor sits before the first row, which is why the loop below advances with
		// moveToNext.
		Cursor cursor  = dbClient.rawQuery("SELECT * FROM 'card_images' WHERE idCard = ?",idCard); 
    	int nFiles = cursor.getCount();
	
		log.debug("nFiles("+nFiles+")");
		
		imageView = new ImageView[nFiles];
		spinner = new ProgressBar[nFiles];
	    
	    // Taking care of loading first
		for (int i=0; i< nFiles; i++) {
			spinner[i] = new ProgressBar(getActivity());
			
			spinner[i].setLayoutParams(lp);
			cardGallery.addView(spinner[i]);
			
		}
		
	    // j advances with the cursor, so row j fills slot j of both arrays; each resolved image is
	    // appended at the end, so images end up in the order they resolve.
	    while(cursor.moveToNext()){
	    		    		
    		imageView[j] = new ImageView(getActivity());
    		imageView[j].setLayoutParams(lp);
    		imageView[j].setScaleType(ImageView.ScaleType.CENTER_CROP);
    		imageView[j].setBackgroundColor(Color.BLACK);
    		
            int col_image_card = cursor.getColumnIndex("Image_card");
            
            String fileName = cursor.getString(col_image_card);
            
            // A cached file shows at once and replaces its spinner; on a miss the spinner stays
            // and a download is started.
            Bitmap bmImage = file_cache.getImageFile(dir, fileName);
            if(bmImage != null){
            	imageView[j].setImageBitmap(bmImage);  
        		log.debug("Bitmap: "+fileName);
            	cardGallery.removeView(spinner[j]);				
            	cardGallery.addView(imageView[j]);
            }else{
            	// Segments are joined with File.separator, which is '/' on Android: dir 12 and
            	// file a.jpg give url_img/12/thumbnail/a.jpg.
            	String pathURLImg = url_img+File.separator+dir+File.separator+"thumbnail"+File.separator+fileName;
  
	    		// The task gets the slot index j, the same index that updateImage takes.
	    		DownloadImageTaskCard dImage = new DownloadImageTaskCard(getActivity(), dir, fileName, j);
	    		dImage.execute(pathURLImg);
            }
            j++;
                             
       
	    }
	    cursor.close();
	    
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.lay_card, container, false);
        
        tv_card_denominazione = (TextView)view.findViewById(R.id.tv_card_denominazione);
        tv_card_descrizione = (TextView)view.findViewById(R.id.tv_card_descrizione);
        // Lets a long description scroll inside its own TextView.
        tv_card_descrizione.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_card_indirizzo = (TextView)view.findViewById(R.id.tv_card_indirizzo);
        // These two layouts receive the views built at run time, so they must be bound here before
        // onActivityCreated adds to them.
        cardGallery = (LinearLayout)view.findViewById(R.id.ll_card_gallery);
        ll_cardContacts = (LinearLayout)view.findViewById(R.id.linear_card_contacts);

              
        return view;
    }
    
	private void setContacts(int id_card) {
		String[] idCard = {String.valueOf(id_card)};
		Cursor cursor = dbClient.rawQuery("SELECT * FROM 'cards_contacts' WHERE idCard = ?",idCard);  
	
		int nContacts = cursor.getCount();
		log.debug("nContacts: "+nContacts);
	    
	    // Column positions are looked up once, before the loop, since they are the same for every
	    // row.
	    int col_etichetta = cursor.getColumnIndex("Etichetta");	    
	    int col_contatto = cursor.getColumnIndex("Contatto");	   
	    
	    // Each row adds a button only when Etichetta exactly matches one of five labels; other
	    // rows are just logged. A repeated label adds another button, and the field keeps only the
	    // last one.
	    while(cursor.moveToNext()){
	    	// Final so that the listeners created for this row capture this row's values.
	    	final String etichetta = cursor.getString(col_etichetta);
	    	final String contatto = cursor.getString(col_contatto);
	    	if(etichetta.equals("Cellulare")){
				btn_moby = new ImageButton(getActivity());                      
				btn_moby.setImageResource(R.drawable.ic_btn_mobile);
				btn_moby.setBackgroundColor(Color.TRANSPARENT);
				btn_moby.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {		    	
						// ACTION_CALL places the call directly, without a dialer step, and needs
						// the CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"+contatto));
						startActivity(callIntent);  
				    }
				});
				ll_cardContacts.addView(btn_moby);	    		
	    	}else if(etichetta.equals("Email")){
				btn_mail = new ImageButton(getActivity());                      
				btn_mail.setImageResource(R.drawable.ic_btn_email);
				btn_mail.setBackgroundColor(Color.TRANSPARENT);
				btn_mail.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {		    
						Intent intent = new Intent(Intent.ACTION_SEND);
						// message/rfc822 limits the chooser to mail apps; EXTRA_EMAIL takes a
						// String array, hence the one-element array.
						intent.setType("message/rfc822");
						intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contatto});
						intent.putExtra(Intent.EXTRA_SUBJECT, "Win Shaking");
						intent.putExtra(Intent.EXTRA_TEXT, "Testo Email Utente");
						// When no app accepts the intent, a short toast is shown instead of the
						// exception.
						try {
						    startActivity(Intent.createChooser(intent, "Send mail..."));
						} catch (ActivityNotFoundException ex) {
						    Toast.makeText(getActivity(), 
						        "There are no email clients installed.", Toast.LENGTH_SHORT).show();
						}				    
				    }
				});
				ll_cardContacts.addView(btn_mail);	    		
	    	}else if(etichetta.equals("Telefono")){
				btn_phone = new ImageButton(getActivity());                      
				btn_phone.setImageResource(R.drawable.ic_btn_phone);
				btn_phone.setBackgroundColor(Color.TRANSPARENT);
				btn_phone.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {		    	
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"+contatto));
						startActivity(callIntent);  
				    }
				});
				ll_cardContacts.addView(btn_phone);	    		
	    	}else if(etichetta.equals("Sito Web")){
				btn_url = new ImageButton(getActivity());                      
				btn_url.setImageResource(R.drawable.ic_btn_url);
				btn_url.setBackgroundColor(Color.TRANSPARENT);
				btn_url.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {	    
				    	Uri uri = Uri.parse(contatto);
				    	if(!contatto.contains("http"))	
				    	  uri = Uri.parse("http://"+contatto);
				    	log.debug("uri: "+uri);
					   	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					   	startActivity(intent);	    	
				    }
				});
				ll_cardContacts.addView(btn_url);	    		
	    	}else if(etichetta.equals("Facebook")){
				btn_social_fb = new ImageButton(getActivity());                      
				btn_social_fb.setImageResource(R.drawable.ic_btn_social_fb);
				btn_social_fb.setBackgroundColor(Color.TRANSPARENT);
				btn_social_fb.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {		    	
				    	// Unlike the website button, this uses the stored value with no scheme
				    	// added.
				    	Uri uri = Uri.parse(contatto);
					   	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					   	startActivity(intent);	    	
				    }
				});
				ll_cardContacts.addView(btn_social_fb);	    		
	    	}
	    	log.debug(etichetta+": "+contatto);

	    }
	    cursor.close();
	}
	
    @Override
    public void onClick(View v) { 
		log.debug("getId>>>: "+v.getId()); 
	}

    
    /**
     * index_image must be a slot made by setGallery, from 0 to nFiles - 1; the image view is
     * appended at the end of the gallery, after any remaining spinners.
     */
    public void updateImage(Bitmap bitmap, int index_image){
    	imageView[index_image].setImageBitmap(bitmap);
		cardGallery.removeView(spinner[index_image]);				
		cardGallery.addView(imageView[index_image]);
    }
    
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log.debug("** onSaveInstanceState()");
        outState.putInt(ARG_POSITION, mCurrentPosition);
    }
       
}
