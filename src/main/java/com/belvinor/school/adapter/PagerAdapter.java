/*
 * Supplies a ViewPager with banner pages: each BannerModel becomes one inflated image_slider_item
 * whose image is loaded through Utility.loadImage. The HeightRecieveListener passed in goes to
 * every image load, so the caller can react to a reported height through onHeightDetelct. Each
 * page is added to the container when created and removed when the pager destroys it.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinor.school.R;
import com.belvinor.school.model.BannerModel;
import com.belvinor.school.util.Utility;

import java.util.List;

public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private Activity mContext;
    private  LayoutInflater mLayoutInflater;
    private List<BannerModel> mSliderImage;
   private HeightRecieveListener heightRecieveListener;

    public PagerAdapter(Activity context,List<BannerModel> mSliderImage,HeightRecieveListener heightRecieveListener){
        mContext=context;
        this.heightRecieveListener=heightRecieveListener;
        // Fetches the inflater once and reuses it for every page.
        mLayoutInflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       try {
           this.mSliderImage=mSliderImage;
       }catch (Exception e){

       }
    }
    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        if(mSliderImage!=null)
        return mSliderImage.size();
        else return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough to match a page to its key.
        return view==object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = mLayoutInflater.inflate(R.layout.image_slider_item, container, false);

        final ImageView imageView = item.findViewById(R.id.imageView);

        // The trailing 0 and the listener are forwarded unchanged to Utility.loadImage.
        Utility.loadImage(mContext, mSliderImage.get(position).getBannerImage(), imageView, 0, heightRecieveListener);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



        // The adapter must attach the page itself, because ViewPager expects instantiateItem to
        // add the view to the container.
        container.addView(item);
        return item;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((LinearLayout) object);
    }
    /**
     * Callback for a height reported while a banner image loads; Utility.loadImage decides what
     * the height value is.
     */
    public interface HeightRecieveListener {


         void onHeightDetelct(int height);
    }
}
