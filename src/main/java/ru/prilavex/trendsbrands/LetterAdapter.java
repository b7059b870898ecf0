/*
 * Base adapter for letter tiles. It loads one bitmap per alphabet letter into a static map that
 * every instance shares, and gives subclasses helpers to look up a letter's bitmap and to animate
 * an ImageView slot out and back in. The constructor picks the alphabet by its integer code, and
 * only the Russian code builds the map, decoding each drawable once per process. fadeOut disables
 * a slot, plays the leave animation, hides the slot and then reports its character to a callback.
 * fadeIn shows a bitmap with the enter animation and makes the slot clickable again only when that
 * animation ends.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class LetterAdapter implements ListAdapter {

	/**
	 * Pairs an ImageView slot with the character it currently shows; the one-argument constructor
	 * leaves the character null.
	 */
	class LetterHolder{
		private Character c;
		private ImageView image;
		
		public LetterHolder(ImageView slot){
			setImage(slot);
		}
		public LetterHolder(ImageView slot, char character){
			setC(character);
			setImage(slot);
		}
		public Character getChar() {
			return c;
		}
		public void setC(Character c) {
			this.c = c;
		}
		public ImageView getImage() {
			return image;
		}
		public void setImage(ImageView image) {
			this.image = image;
		}
		
	}

	protected static final String TAG = "LetterAdapter";

	protected static final int ENGLISH_ALPHABET=0;
	protected static final int RUSSIAN_ALPHABET=1;

	
	/**
	 * Static, so the decoded bitmaps outlive any single adapter and are shared by all subclasses;
	 * it stays null until getRussianAlphabetSet creates it.
	 */
	private static Map<Character, Bitmap> alphabetMap=null;
	

	protected Context context;
	
	/**
	 * The alphabet is loaded here, so context must be assigned first: both the bitmap decoding and
	 * the string lookup read it.
	 */
	public LetterAdapter(Context context, int alphabetLanguge){
		this.context=context;
		fillAlphabet(alphabetLanguge);
	}

	/**
	 * A code other than ENGLISH_ALPHABET or RUSSIAN_ALPHABET loads nothing.
	 */
	private void fillAlphabet(int alphabetLanguge) {
		if(alphabetLanguge==ENGLISH_ALPHABET){
			fillEnglishAlphabetSet();
		}else if(alphabetLanguge==RUSSIAN_ALPHABET){
			getRussianAlphabetSet();
		}
		
	}

	/**
	 * The map is created before filling because fillRussianAlphabetSet puts into it. The null
	 * check makes the load happen once per process, so a second adapter built with the Russian
	 * code reuses the bitmaps decoded through the first adapter's context.
	 */
	private void getRussianAlphabetSet() {
		if(alphabetMap==null){
			alphabetMap = new HashMap<Character, Bitmap>();
			fillRussianAlphabetSet();
		}
		
	}

	/**
	 * The char is autoboxed to Character for the lookup. A letter with no bitmap in the map gives
	 * null, and the map must already exist.
	 */
	protected Bitmap getLetterBitmap(char letter){
		return alphabetMap.get( letter );
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {		
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int arg0) {
		return false;
	}
	
	
	/**
	 * Decodes 32 letter drawables and stores them under the characters of the str_rusAlphabret
	 * string, matched by position: array index 0 goes with the string's first character, index 1
	 * with the second, and so on. The string must hold at least 32 characters or charAt throws
	 * StringIndexOutOfBoundsException; characters past the 32nd are ignored. Reordering the array
	 * without reordering the string would map letters to the wrong images.
	 */
	private void fillRussianAlphabetSet() {
		Bitmap bmRA=BitmapFactory.decodeResource( context.getResources(), R.drawable.a_rus );
		Bitmap bmRB=BitmapFactory.decodeResource( context.getResources(), R.drawable.b_rus );
		Bitmap bmRV=BitmapFactory.decodeResource( context.getResources(), R.drawable.v_rus );
		Bitmap bmRG=BitmapFactory.decodeResource( context.getResources(), R.drawable.g_rus );
		Bitmap bmRD=BitmapFactory.decodeResource( context.getResources(), R.drawable.d_rus );
		Bitmap bmRE=BitmapFactory.decodeResource( context.getResources(), R.drawable.e_rus );
		Bitmap bmRJ=BitmapFactory.decodeResource( context.getResources(), R.drawable.j_rus );
		Bitmap bmRZ=BitmapFactory.decodeResource( context.getResources(), R.drawable.z_rus );
		Bitmap bmRI=BitmapFactory.decodeResource( context.getResources(), R.drawable.i_rus );
		Bitmap bmRII=BitmapFactory.decodeResource( context.getResources(), R.drawable.i_kratkaya_rus );
		Bitmap bmRK=BitmapFactory.decodeResource( context.getResources(), R.drawable.k_rus );
		Bitmap bmRL=BitmapFactory.decodeResource( context.getResources(), R.drawable.l_rus );
		Bitmap bmRM=BitmapFactory.decodeResource( context.getResources(), R.drawable.m_rus );
		Bitmap bmRN=BitmapFactory.decodeResource( context.getResources(), R.drawable.n_rus );
		Bitmap bmRO=BitmapFactory.decodeResource( context.getResources(), R.drawable.o_rus );
		Bitmap bmRP=BitmapFactory.decodeResource( context.getResources(), R.drawable.p_rus );
		Bitmap bmRR=BitmapFactory.decodeResource( context.getResources(), R.drawable.r_rus );
		Bitmap bmRS=BitmapFactory.decodeResource( context.getResources(), R.drawable.s_rus );
		Bitmap bmRT=BitmapFactory.decodeResource( context.getResources(), R.drawable.t_rus );
		Bitmap bmRU=BitmapFactory.decodeResource( context.getResources(), R.drawable.u_rus );
		Bitmap bmRF=BitmapFactory.decodeResource( context.getResources(), R.drawable.f_rus );
		Bitmap bmRH=BitmapFactory.decodeResource( context.getResources(), R.drawable.x_rus );
		Bitmap bmRTS=BitmapFactory.decodeResource( context.getResources(), R.drawable.ts_rus );
		Bitmap bmRCH=BitmapFactory.decodeResource( context.getResources(), R.drawable.ch_rus );
		Bitmap bmRSH=BitmapFactory.decodeResource( context.getResources(), R.drawable.sh_rus );
		Bitmap bmRSCH=BitmapFactory.decodeResource( context.getResources(), R.drawable.scha_rus );
		Bitmap bmRTVERDZN=BitmapFactory.decodeResource( context.getResources(), R.drawable.tverdyi_znak_rus );
		Bitmap bmRBL=BitmapFactory.decodeResource( context.getResources(), R.drawable.bl_rus );
		Bitmap bmRMDZN=BitmapFactory.decodeResource( context.getResources(), R.drawable.myagkyi_znak_rus );
		Bitmap bmREE=BitmapFactory.decodeResource( context.getResources(), R.drawable.ee_rus );
		Bitmap bmRIU=BitmapFactory.decodeResource( context.getResources(), R.drawable.iu_rus );
		Bitmap bmRYA=BitmapFactory.decodeResource( context.getResources(), R.drawable.ya_rus );
		
		Bitmap[] bitmapsArray= new Bitmap[] {
					
		bmRA, bmRB, bmRV, bmRG, bmRD,
		bmRE, bmRJ, bmRZ, bmRI, bmRII,
		bmRK, bmRL, bmRM, bmRN, bmRO,
		bmRP, bmRR, bmRS, bmRT, bmRU,				
		bmRF, bmRH, bmRTS, bmRCH, bmRSH,
		bmRSCH, bmRTVERDZN, bmRBL, bmRMDZN, bmREE,
		bmRIU, bmRYA
				
		};
		String rusAlphabet = context.getString( R.string.str_rusAlphabret  );
		for(int i=0; i<bitmapsArray.length; i++){
			alphabetMap.put( rusAlphabet.charAt(i), bitmapsArray[i] );
		}
		
	}

	private void fillEnglishAlphabetSet() {
		
	}
	
	/**
	 * Clicks are turned off before the animation starts, so the slot cannot be tapped while it
	 * leaves. When the animation ends the view becomes INVISIBLE, which keeps its layout space. If
	 * a callback was given, a new Message carrying the character, boxed as Character in obj, goes
	 * straight to callback.handleMessage instead of being posted through a Handler queue. With a
	 * null callback the view is only hidden.
	 */
	protected void fadeOut(final ImageView image, final char character, final Handler.Callback callback){
		Animation anim=AnimationUtils.loadAnimation(
				context, R.anim.leave_position  ); 
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				image.setVisibility( View.INVISIBLE );
				if(callback!=null){
					Message msg=new Message();
					msg.obj=character;
					Log.w(TAG, "msg.obj =  "+character);
					callback.handleMessage( msg );
				}
				
			}
		});
		image.setClickable( false );
		image.startAnimation( anim );
	}
	
	/**
	 * The bitmap is set and the view made visible before the animation starts. Clicks come back
	 * only in onAnimationEnd, so between a fadeOut and the end of the following fadeIn the slot
	 * ignores taps.
	 */
	protected void fadeIn(final ImageView imageView, Bitmap bitmap){
		Animation anim=AnimationUtils.loadAnimation(
				context, R.anim.enter_position  ); 
		
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setClickable( true );
				
			}
		});
		
		imageView.setImageBitmap( bitmap );
		imageView.setVisibility( View.VISIBLE );
		imageView.startAnimation( anim );
	}
	

}
