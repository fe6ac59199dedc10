/*
 * Builds shirt bitmaps by stacking colored layers, each made by filling a canvas with a color and
 * cutting it to a mask bitmap. A plain main-color layer comes first, then checkered,
 * horizontal-stripe, vertical-stripe and sleeve layers when the shirt has those colors, then the
 * outline drawing on top. Finished bitmaps are cached per PlayerShirt, so a shirt is drawn once
 * and reused. The shared Paint carries the masking transfer mode between the layer calls and is
 * reset after each shirt.
 */
package se.ixdazo.sportbladet.fotboll.footballfield.shirt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.HashMap;
import java.util.Map;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.PlayerShirt;
import se.ixdazo.sportbladet.data.TeamInformation;
import se.ixdazo.sportbladet.data.TeamPlayer;
import se.ixdazo.sportbladet.fotboll.R;

public class ShirtFactory {

    /**
     * getStencilBitmap maps five of these values to a mask; the three _AND_SLEEVED values hit its
     * default branch and get null.
     */
    public enum Pattern {
        HORIZONTAL_STRIPES, VERTICAL_STRIPES, CHECKERED, HORIZONTAL_STRIPES_AND_SLEEVED,VERTICAL_STRIPES_AND_SLEEVED, CHECKERED_AND_SLEEVED, SLEEVED, PLAIN
    }

    private static final Logger log = Logger.getLogger();


    private Resources res;
    private Paint paint;
    /**
     * Entries are only ever added here, so each distinct shirt's bitmap is kept for the life of
     * the factory.
     */
    private Map<PlayerShirt, Bitmap> shirtRepository = new HashMap<PlayerShirt, Bitmap>();
    private Bitmap shirtOutline; // the raw black & white shirt that is used to create details of the shirt (numbering etc.)
    
    public ShirtFactory(Context context) {
        // One Paint is reused for every masking draw; its transfer mode is changed per layer
        // rather than creating a new Paint.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        res = context.getResources();
    }

    // returns mask that will be used to create a shirt
 	private Bitmap getStencilBitmap(Pattern shirtPattern) {
 		Bitmap stencil = null;
 		    	
     	switch (shirtPattern) {
     		case HORIZONTAL_STRIPES:
     			stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_stripes_horizontal);
     			break;
     		case CHECKERED:
     			stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_checkered);
     			break;
     		case SLEEVED:
     			stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_sleeves);
     			break;
     		case VERTICAL_STRIPES:
     			stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_stripes_vertical);
     			break;
     		case PLAIN:
     			stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_maincolor);
     			break;
     		// Any other pattern leaves stencil null.
     		default:
     	}
     	return stencil;
    }
    
	// creates a pattern & color 
	private Bitmap getColoredBitmap(Pattern shirtPattern, int color) {
		    	 
    	// The mask is decoded from resources on every call; only the outline is cached.
    	Bitmap stencil = getStencilBitmap(shirtPattern);
   		
   		// the new bitmap into which we will place our old bitmap using the mask
   		Bitmap colorpad = Bitmap.createBitmap(stencil.getWidth(), stencil.getHeight(), Bitmap.Config.ARGB_8888);
   		
   		// The layer starts fully covered by the color, at the mask's own size, so every layer
   		// lines up at origin 0,0.
   		Canvas colorpadCanvas = new Canvas(colorpad);
   		colorpadCanvas.drawColor(color);
   		        
        // DST_IN keeps the colored pixels only where the mask is opaque and scales their alpha by
        // the mask's alpha, so everything outside the mask becomes transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
        colorpadCanvas.drawBitmap(stencil, 0, 0, paint);
        
        return colorpad;
 	}   

    /**
     * Color.rgb always sets alpha to 0xFF, so any incoming alpha is replaced; for example
     * 0x00FF0000 becomes 0xFFFF0000, fully opaque red.
     */
    public static int addAlpha(int color) {
    	int red = Color.red(color);
    	int green = Color.green(color);
    	int blue = Color.blue(color);

    	return Color.rgb(red, green, blue);
    }

    private Bitmap createShirtBitmap(PlayerShirt shirt){
    	Bitmap colorpad;

   		log.debug("creating shirt using main color = 0x%x", addAlpha(shirt.getMainColor()));
    	
   		// every shirt consists of at least 1 color, called main or basic color
   		colorpad = getColoredBitmap(Pattern.PLAIN, addAlpha(shirt.getMainColor()));
   		// Layers are drawn in the order checkered, horizontal, vertical, sleeves, so where masks
   		// overlap the later color covers the earlier one.
   		Canvas colorpadCanvas = new Canvas(colorpad);
   		
   		// next part is to stencil the shirt patterns on top of the main color
		if (shirt.hasSquareColor())
			addShirtPart(colorpadCanvas, Pattern.CHECKERED, shirt.getSquareColor());
		if (shirt.hasHorizonalStripeColor())
			addShirtPart(colorpadCanvas, Pattern.HORIZONTAL_STRIPES, shirt.getHorizonalStripeColor());
		if (shirt.hasVerticalStripeColor())
			addShirtPart(colorpadCanvas, Pattern.VERTICAL_STRIPES, shirt.getVerticalStripeColor());
		if (shirt.hasSleeveColor())
			addShirtPart(colorpadCanvas, Pattern.SLEEVED, shirt.getSleeveColor());

   		// The outline is drawn last so the details sit above every color layer.
   		addShirtOutline(colorpadCanvas);
   		
   		// This only clears the transfer mode on the shared paint; the next getColoredBitmap sets
   		// it again.
   		resetPainterAndFreeSomeMemory();

   		return colorpad;
    }
    
    private void addShirtPart(Canvas colorpadCanvas, Pattern shirtPart, int colorComponent){
   		Bitmap coloredShirtPart = getColoredBitmap(shirtPart, addAlpha(colorComponent));
   		// A null paint draws with normal source-over blending, so the transparent parts of the
   		// layer leave the colors beneath visible.
   		colorpadCanvas.drawBitmap(coloredShirtPart, 0, 0, null);
   		
    }
    
    /**
     * sets the outline of the shirt, onto which will be added
     * texts such as "MALM"
     */
    private void addShirtOutline(Canvas colorpadCanvas){
   		colorpadCanvas.drawBitmap(getShirtOutline(), 0, 0, null);    	
    }
    
    private Bitmap getShirtOutline(){
    	// Decoded on first use and then kept for every later shirt.
    	if (shirtOutline == null){
    		shirtOutline = BitmapFactory.decodeResource(res, R.drawable.shirt_details);
    	}
    	return shirtOutline;
    }
    
    private void resetPainterAndFreeSomeMemory(){
        paint.setXfermode(null);
    }
    
    /**
     * returns a colored shirt drawn based on this player information
     */
    private Bitmap getShirt(PlayerShirt shirt){

		// The cache is keyed on the PlayerShirt object, so a shirt equal to one already drawn gets
		// the stored bitmap.
		if (!shirtRepository.containsKey(shirt)){
			log.debug("creating shirt for player = %s", shirt);
			shirtRepository.put(shirt, createShirtBitmap(shirt));
		}
    	
    	return shirtRepository.get(shirt);
    }

    public Bitmap getShirt(TeamPlayer player, TeamInformation team){
        // Goalkeepers get the team's goalkeeper shirt; every other player gets the team's player
        // shirt.
        return player.isGoalKeeper() ? getShirt(team.getGoalKeeperShirt()) : getShirt(team.getPlayerShirt());
    }
   
}
