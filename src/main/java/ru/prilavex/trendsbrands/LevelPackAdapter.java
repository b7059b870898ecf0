/*
 * Binds each PacksBundle to a row whose header shows the bundle name and whose inner LinearLayout
 * is refilled at bind time with one view per level pack of that bundle, read from DataBaseHelper.
 * Each pack view shows its image and name, then either a completion percentage if unlocked or an
 * unlock price if locked, and a play or unlock button background. Taps on a pack view go to
 * LevelPackClickListener. That listener gets this adapter, so after an unlock it can call
 * notifyDataSetChanged and have the rows rebuilt from the database.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.prilavex.common.LevelPack;
import ru.prilavex.common.PacksBundle;
import ru.prilavex.trendsbrands.utils.DataBaseHelper;

public class LevelPackAdapter extends ArrayAdapter<PacksBundle>{

    String TAG="LevelPackAdapter";
	private LayoutInflater inflater;
	/**
	 * Holds only the holder of the row bound most recently; getView reassigns it on every call.
	 */
	private ViewHolder holder;
	private Context context;
	private DataBaseHelper dbHelper;
	
	public LevelPackAdapter( Context context,
			List<PacksBundle> itemsList ) {
        super(context, R.layout.row_level_bundle, itemsList);
        this.context=context;
        // Cache the LayoutInflate to avoid asking for a new one each time.
        inflater = (LayoutInflater) context.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);
        
        dbHelper=DataBaseHelper.getInstance(context);
	}

    /**
     * Rows are recycled through the ViewHolder kept in the view's tag, but the inner pack list is
     * cleared and rebuilt on every bind, with a database query each time. Both the header and the
     * inner layout get the bundle id as their tag. A null item leaves a recycled row's old content
     * in place.
     */
    @Override
  public View getView(int position, View convertView, ViewGroup parent) {
        
        // Reuse
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_level_bundle, parent, false);
            holder = new ViewHolder();
            holder.headerText = ( TextView )
            	convertView.findViewById( R.id.tv_header_text );
            holder.expendableLayout = ( LinearLayout )
            	convertView.findViewById( R.id.ll_expendable_layout );
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        final PacksBundle item = getItem(position);
        
        if(item!=null){
        	holder.headerText.setText( item.getName() );
        	holder.headerText.setTag( item.getId() );
        	setInnerView(holder.expendableLayout,
        				getListLevelPacks( item.getId() ));
        	holder.expendableLayout.setTag( item.getId() );
        	
        }
        return convertView;
  }
    
    /**
     * Calling removeAllViews first keeps a recycled row from also showing the previous bundle's
     * packs.
     */
    private void setInnerView( LinearLayout expendableLayout, 
    		List<LevelPack> levelPacksList ) {
    	expendableLayout.removeAllViews();
    	// Ititate the views to be displayed
        for(LevelPack levelPackItem:levelPacksList){
    		View levelView= inflater.inflate( R.layout.item_level_pack, null );
        	
        	ImageView image=(ImageView)levelView.findViewById( R.id.level_iv );
        	image.setImageResource( levelPackItem.getImageResource() );
        	
        	TextView nameTv=(TextView) levelView.findViewById( R.id.level_name_tv );
        	nameTv.setText( levelPackItem.getName() );
        	
        	TextView progressTv=(TextView) levelView.findViewById( R.id.level_progress_tv );
        	// Locked packs show the unlock text, a space and the price, for example
        	// "<str_unlock_for> 150".
        	progressTv.setText( 
        			levelPackItem.isUnlocked()?
        					getProgressText(levelPackItem.getId()) 
        					:context.getString( R.string.str_unlock_for )+
        					" "+(Integer.toString( levelPackItem.getUnlockPrice() )) );
        	
        	Button playButton=(Button)levelView.findViewById( R.id.btn_start_level );
        	playButton.setBackgroundResource( 
        			(levelPackItem.isUnlocked()?
        					R.drawable.selector_btn_play :
        						R.drawable.selector_btn_unlock)   );
        	
        	// The listener keeps this adapter and the play button so that a tap can press the
        	// button and refresh the list after unlocking.
        	levelView.setOnClickListener( new LevelPackClickListener( context, levelPackItem, this, playButton )  );
        	Log.w(TAG, "levelItem.isUnlocked() "+levelPackItem.isUnlocked());
        	expendableLayout.addView( levelView );
        }
    	
	}
    
    /**
     * A percent of -1 selects the coming-soon text; any other value is shown after the complete
     * text, so 40 becomes "<str_complete> 40%".
     */
    private String getProgressText(int id) {
    	int percent=dbHelper.getLevelPackProgress(id);
		return percent==-1? context.getString( R.string.str_coming_soon1 ):context.getString( R.string.str_complete )+" "+percent+"%";
    	
    }

	private List<LevelPack> getListLevelPacks( int bundleId ) {
    	DataBaseHelper dbHelper=DataBaseHelper.getInstance( context );
		return dbHelper.getLevelPacksList(bundleId);
	}

	private class ViewHolder {
        TextView headerText;
        LinearLayout expendableLayout;
   }
 
    
}
