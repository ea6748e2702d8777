/*
 * Renders an OpenGL ES bubble animation over an optional background image, with every setting read
 * from the "base64" SharedPreferences file. onSurfaceCreated loads the settings, builds a
 * BubbleSystem, creates one texture per bubble, stores their ids in static BubbleSystem fields and
 * sets up lighting, material and blending. onSurfaceChanged sets the projection and then calls
 * drawScene, which reloads every preference and rebuilds the BubbleSystem. onDrawFrame then steps
 * and draws that system on each frame. State is shared through static fields of BubbleSystem,
 * Bubble.customImageShown and the static bitmaps list, and onSurfaceCreated must run first because
 * it is the only place prefs is assigned.
 */
package com.braderia.photobubble;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.braderia.bubble.Bubble;
import com.braderia.bubble.BubbleSystem;
import com.braderia.photobubble.util.ImageHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.commons.codec.binary.Base64;

/**
 * GLSurfaceView calls the three Renderer callbacks on its own render thread, so every GL call here
 * runs with the surface's context current.
 */
class BubbleRenderer implements GLSurfaceView.Renderer {

	/**
	 * Holds the source images for the multi-image tab, in bubble order: entry i becomes the
	 * texture of particles.bubbles[i]. loadSettings replaces it, and applyBubbleTexture and
	 * onSurfaceCreated read it.
	 */
	public static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Replaced in onSurfaceCreated, and again in drawScene whenever "bubblesize" is "1", "2" or
	 * "3"; any other size keeps the existing system.
	 */
	public BubbleSystem particles;
	/**
	 * Null until onSurfaceCreated runs, so any method that reads a preference throws
	 * NullPointerException if it is called before that.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private final Context context;
	private TexturedQuad background = new TexturedQuad();
	private TexturedQuad overlay = new TexturedQuad();
	private long lastFrameTime;
	private float offset = 1.0f;
	private boolean showBackground = false;
	/**
	 * Read from "isopencustomimage" only in onSurfaceCreated; applyBubbleTexture uses this cached
	 * value, so a later change to that preference has no effect until the surface is created
	 * again.
	 */
	private boolean customImage = true;
	private boolean enabled = true;
	/**
	 * "tab0" selects single-image mode; any other value selects multi-image mode.
	 */
	private String selectedTab="tab0";
	/**
	 * Stores the context and initialises the screen size only; no preferences or GL work happen
	 * until the surface exists.
	 */
	BubbleRenderer(Context context) {
		this.context = context;
		ImageHelper.initScreenSize(context);
	}

	private Bitmap loadBackgroundBitmap()
	{
		Bitmap backgroundBitmap = null;
		// Maps "pN_thumb" to drawable pN for N from 1 to 16; for example, "p7_thumb" decodes
		// R.drawable.p7.
		String bgColor=prefs.getString("bubblecolor", "");
		if("p1_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p1);
		}else if("p2_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p2);
		}else if("p3_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p3);
		}else if("p4_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p4);
		}else if("p5_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p5);
		}else if("p6_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p6);
		}else if("p7_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p7);
		}else if("p8_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p8);
		}else if("p9_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p9);
		}else if("p10_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p10);
		}else if("p11_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p11);
		}else if("p12_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p12);
		}else if("p13_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p13);
		}else if("p14_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p14);
		}else if("p15_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p15);
		}else if("p16_thumb".equals(bgColor)){
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p16);
		}

		// Covers an empty or unknown "bubblecolor" value and a failed decode alike, both falling
		// back to drawable p1.
		if(backgroundBitmap==null)
			backgroundBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.p1);
		return backgroundBitmap;
	}

	private synchronized void loadSettings(){

		// Synchronized on this, as are uploadBackground and applyBubbleTexture, so these settings
		// and texture updates cannot interleave.
		selectedTab=prefs.getString("pbubbletab", "tab0");
		if(selectedTab.equals("tab0")){
			// Quantities "1" to "7" set activeCount directly; any other stored text, such as "9",
			// leaves activeCount at its previous value.
			String bubbleQuantity=prefs.getString("bubblequantity", "3");
			if("1".equals(bubbleQuantity)){
				BubbleSystem.activeCount=1;
			}else if("2".equals(bubbleQuantity)){
				BubbleSystem.activeCount=2;
			}else if("3".equals(bubbleQuantity)){
				BubbleSystem.activeCount=3;
			}else if("4".equals(bubbleQuantity)){
				BubbleSystem.activeCount=4;
			}else if("5".equals(bubbleQuantity)){
				BubbleSystem.activeCount=5;
			}else if("6".equals(bubbleQuantity)){
				BubbleSystem.activeCount=6;
			}else if("7".equals(bubbleQuantity)){
				BubbleSystem.activeCount=7;
			}
		}else{//multi image count
			int multiImageNumber=prefs.getInt("bubblemultiImageNumber",0);
			// With no stored images, the list holds only the mydefault drawable and exactly one
			// bubble is active.
			if(multiImageNumber==0){//no images selected by the user yet
				BubbleSystem.activeCount=1;
				bitmaps=new ArrayList<Bitmap>();
				Bitmap myDefaultBitmap=((BitmapDrawable)context.getResources().getDrawable(R.drawable.mydefault)).getBitmap();
				bitmaps.add(myDefaultBitmap);
			}else{
				// Each image is stored as Base64 text under "bubblemultiImage" plus its index. A
				// missing key reads as an empty string, and an image that cannot be decoded gets the
				// default drawable. A new list replaces the static one instead of clearing it, so a
				// caller still holding the old list keeps its contents.
				bitmaps=new ArrayList<Bitmap>();
				// activeCount follows the stored count even when some images fall back to the
				// default; for example, a count of 3 reads keys bubblemultiImage0,
				// bubblemultiImage1 and bubblemultiImage2.
				BubbleSystem.activeCount=multiImageNumber;
				for (int i = 0; i < multiImageNumber; i++) {
					byte[] encodedData=prefs.getString("bubblemultiImage"+i,"").getBytes();
					byte[] decodedData=Base64.decodeBase64(encodedData);

					Drawable selectedImage = Drawable.createFromStream(new ByteArrayInputStream(decodedData), "image");
					if(selectedImage==null){
						selectedImage=context.getResources().getDrawable(R.drawable.mydefault);
					}
					// The cast expects createFromStream, or the mydefault resource, to yield a
					// bitmap-backed drawable.
					Bitmap bmp=((BitmapDrawable)selectedImage).getBitmap();
					bitmaps.add(bmp);
				}
			}
		}

	}
	private synchronized void  uploadBackground(GL10 gl){
		// Decodes the background image again and loads it into the background quad; drawScene
		// calls this after drawing the quad, so the new texture shows from the next draw onward.
		background.loadTexture(gl, context, loadBackgroundBitmap());

	}

	/*
	 * in this method the dependencies are encoded image
	 */
	private Bitmap loadSingleImage(){
	 Bitmap imgBitmap;
		// Reads the single custom image as Base64 text; a missing key gives an empty string, which
		// decodes to no image, so the mydefault drawable is used instead.
		byte[] encodedData=prefs.getString("bubblesingleImage","").getBytes();
		byte[] decodedData=Base64.decodeBase64(encodedData);
		Drawable selectedImage = Drawable.createFromStream(new ByteArrayInputStream(decodedData), "singleImage");
		if(selectedImage==null){
			selectedImage=context.getResources().getDrawable(R.drawable.mydefault);
		}
		imgBitmap=((BitmapDrawable)selectedImage).getBitmap();
		return imgBitmap;
	}

	/*
	 * Reloads the bubble textures for the selected bubble type
	 */
	private synchronized void applyBubbleTexture(GL10 gl){
		Bitmap bubbleTexture;
		// "b1" to "b8" pick drawables bubble1 to bubble8, an empty value counts as "b1", and any
		// other value reloads no texture. In every branch, custom images off loads the plain
		// drawable into bubble 0, tab0 overlays the single image onto bubble 0, and other tabs
		// overlay each bitmaps entry onto the bubble of the same index.
		String bubbleType=prefs.getString("selectedbubblecolor","");
		if("b1".equals(bubbleType)||"".equals(bubbleType)){
			if(customImage){
				if(selectedTab.equals("tab0")){
					Bitmap userimg=loadSingleImage();
					if(userimg!=null){
						// Only bubble 0 is reloaded here; in tab0, drawScene has already pointed
						// every bubble at sharedTextureId, the id taken from bubble 0 in
						// onSurfaceCreated.
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble1);
						particles.bubbles[0].loadTexture(gl,context,bubbleTexture);
						Bubble.customImageShown=true;
					}else{
						// Reached only when loadSingleImage yields null, and then the plain bubble
						// frame is shown with the custom-image flag cleared.
						particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble1);
						Bubble.customImageShown=false;
					}
				}else{
					// Index i goes into particles.bubbles, so bitmaps.size() must not exceed the
					// number of bubbles. Bubble.customImageShown is left unchanged on this path.
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap userimg=bitmaps.get(i);
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble1);
						particles.bubbles[i].loadTexture(gl,context,bubbleTexture);
					}
				}	
			}else{
				particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble1);
				Bubble.customImageShown=false;
			}
		}else if("b2".equals(bubbleType)){
			if(customImage){
				if(selectedTab.equals("tab0")){
					Bitmap userimg=loadSingleImage();
					if(userimg!=null){
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble2);
						particles.bubbles[0].loadTexture(gl,context,bubbleTexture);
						Bubble.customImageShown=true;
					}else{
						particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble2);
						Bubble.customImageShown=false;
					}
				}else{				
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap userimg=bitmaps.get(i);
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble2);
						particles.bubbles[i].loadTexture(gl,context,bubbleTexture);
					}
				}	
			}else{
				particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble2);
				Bubble.customImageShown=false;
			}
		}else if("b3".equals(bubbleType)){
			if(customImage){
				if(selectedTab.equals("tab0")){
					Bitmap userimg=loadSingleImage();
					if(userimg!=null){
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble3);
						particles.bubbles[0].loadTexture(gl,context,bubbleTexture);
						Bubble.customImageShown=true;
					}else{
						particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble3);
						Bubble.customImageShown=false;
					}
				}else{				
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap userimg=bitmaps.get(i);
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble3);
						particles.bubbles[i].loadTexture(gl,context,bubbleTexture);
					}
				}	
			}else{
				particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble3);
				Bubble.customImageShown=false;
			}	
		} else if("b4".equals(bubbleType)){
			if(customImage){
				if(selectedTab.equals("tab0")){
					Bitmap userimg=loadSingleImage();
					if(userimg!=null){
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble4);
						particles.bubbles[0].loadTexture(gl,context,bubbleTexture);
						Bubble.customImageShown=true;
					}else{
						particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble4);
						Bubble.customImageShown=false;
					}
				}else{				
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap userimg=bitmaps.get(i);
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble4);
						particles.bubbles[i].loadTexture(gl,context,bubbleTexture);
					}
				}	
			}else{
				particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble4);
				Bubble.customImageShown=false;
			}
		}else if("b5".equals(bubbleType)){	
			if(customImage){
				if(selectedTab.equals("tab0")){
					Bitmap userimg=loadSingleImage();
					if(userimg!=null){
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble5);
						particles.bubbles[0].loadTexture(gl,context,bubbleTexture);
						Bubble.customImageShown=true;
					}else{
						particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble5);
						Bubble.customImageShown=false;
					}
				}else{				
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap userimg=bitmaps.get(i);
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble5);
						particles.bubbles[i].loadTexture(gl,context,bubbleTexture);
					}
				}	
			}else{
				particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble5);
				Bubble.customImageShown=false;
			}
		}else if("b6".equals(bubbleType)){
			if(customImage){
				if(selectedTab.equals("tab0")){
					Bitmap userimg=loadSingleImage();
					if(userimg!=null){
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble6);
						particles.bubbles[0].loadTexture(gl,context,bubbleTexture);
						Bubble.customImageShown=true;
					}else{
						particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble6);
						Bubble.customImageShown=false;
					}
				}else{				
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap userimg=bitmaps.get(i);
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble6);
						particles.bubbles[i].loadTexture(gl,context,bubbleTexture);
					}
				}	
			}else{
				particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble6);
				Bubble.customImageShown=false;			
			}
		}else if("b7".equals(bubbleType)){
			if(customImage){
				if(selectedTab.equals("tab0")){
					Bitmap userimg=loadSingleImage();
					if(userimg!=null){
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble7);
						particles.bubbles[0].loadTexture(gl,context,bubbleTexture);
						Bubble.customImageShown=true;
					}else{
						particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble7);
						Bubble.customImageShown=false;
					}
				}else{				
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap userimg=bitmaps.get(i);
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble7);
						particles.bubbles[i].loadTexture(gl,context,bubbleTexture);
					}
				}	
			}else{
				particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble7);
				Bubble.customImageShown=false;
			}	
		}else if("b8".equals(bubbleType)){
			if(customImage){
				if(selectedTab.equals("tab0")){
					Bitmap userimg=loadSingleImage();
					if(userimg!=null){
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble8);
						particles.bubbles[0].loadTexture(gl,context,bubbleTexture);
						Bubble.customImageShown=true;
					}else{
						particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble8);
						Bubble.customImageShown=false;
					}
				}else{				
					for (int i = 0; i < bitmaps.size(); i++) {
						Bitmap userimg=bitmaps.get(i);
						bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, R.drawable.bubble8);
						particles.bubbles[i].loadTexture(gl,context,bubbleTexture);
					}
				}	
			}else{
				particles.bubbles[0].loadTexture(gl, context,R.drawable.bubble8);
				Bubble.customImageShown=false;
			}
		}
	}


	private void setBlending(GL10 gl) {
		// See-through mode turns off depth testing and blends additively (source alpha, one), so
		// overlapping colours add up; otherwise the depth test is on and blending is off.
		boolean seeThroughMode = prefs.getBoolean("bubbleseeThrough", false);
		if (seeThroughMode) {
			gl.glDisable(GL10.GL_DEPTH_TEST);

			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		} else {
			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_BLEND);
		}
	}

	public void setOffset(float offset) {
		// Stores the negated value; for example, setOffset(0.5f) leaves offset at -0.5f.
		this.offset = -offset;
	}

	/**
	 * Reapplies every preference and rebuilds the particle system, then reloads the bubble
	 * textures; onSurfaceChanged calls it after each resize.
	 */
	public void drawScene(GL10 gl) {
		lastFrameTime = System.currentTimeMillis();

		// Clear the screen
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// The background quad is scaled 32 by 48 here but 48 by 48 in onDrawFrame, and in both
		// cases it sits at z = -100.
		showBackground = prefs.getBoolean("bubbleshowBgimage", true);
		if (showBackground) {
			gl.glPushMatrix();
			gl.glTranslatef(0.0f, 0.0f, -100.0f);
			gl.glScalef(32.0f, 48.0f, 1f);
			setBlending(gl);
			background.draw(gl);
			uploadBackground(gl);//upload the texture for the background
			gl.glPopMatrix();
		}

		// Runs before the rest of drawScene so that selectedTab, activeCount and bitmaps are
		// current for the texture-id loop and applyBubbleTexture below.
		loadSettings();	
		// Speed "1" gives the largest values (32, 50) and "5" the smallest (8, 10); any other
		// value keeps the previous values.
		String speed=prefs.getString("bubblespeed", "3");
		if("1".equals(speed)){
			BubbleSystem.speedDivX=32;
			BubbleSystem.speedDivY=50;
		}else if("2".equals(speed)){
			BubbleSystem.speedDivX=26;
			BubbleSystem.speedDivY=40;
		}else if("3".equals(speed)){
			BubbleSystem.speedDivX=20;
			BubbleSystem.speedDivY=30;
		}else if("4".equals(speed)){
			BubbleSystem.speedDivX=14;
			BubbleSystem.speedDivY=20;
		}else if("5".equals(speed)){
			BubbleSystem.speedDivX=8;
			BubbleSystem.speedDivY=10;
		}

		// BubbleSystem.bubbleColor is set before the new system is built, matching the order in
		// onSurfaceCreated.
		String bubbleColor=prefs.getString("selectedbubblecolor","");
		BubbleSystem.bubbleColor=bubbleColor;
		// baseRadius is baseScale × 0.1 × factor × 2, with factor 0.8, 1 or 1.5; size "1" gives
		// 0.16 × baseScale, "2" gives 0.2 × baseScale and "3" gives 0.3 × baseScale.
		String bubbleSize=prefs.getString("bubblesize", "2");
		if("1".equals(bubbleSize)){
			BubbleSystem.baseRadius = BubbleSystem.baseScale*0.1f*0.8f*2;
			particles = new BubbleSystem(context,ImageHelper.getBubbleResource(bubbleColor));
		}else if("2".equals(bubbleSize)){
			BubbleSystem.baseRadius = BubbleSystem.baseScale*0.1f*2;
			particles = new BubbleSystem(context,ImageHelper.getBubbleResource(bubbleColor));
		}else if("3".equals(bubbleSize)){
			BubbleSystem.baseRadius = BubbleSystem.baseScale*0.1f*1.5f*2;
			particles = new BubbleSystem(context,ImageHelper.getBubbleResource(bubbleColor));
		}

		// The new bubbles get ids that already exist on this context instead of creating textures:
		// in tab0 every bubble shares bubble 0's texture, otherwise bubble j uses textureIds[j].
		// Both loops rely on textureIds having been sized to bubbleCount in onSurfaceCreated.
		if(selectedTab.equals("tab0")){
			for (int j = 0; j < BubbleSystem.bubbleCount; j++) {
				particles.bubbles[j].textureId=BubbleSystem.sharedTextureId;
			}
		}else{
			for (int j = 0; j < BubbleSystem.bubbleCount; j++) {
				particles.bubbles[j].textureId=BubbleSystem.textureIds[j];
			}
		}
		// isbounceatedge maps onto BubbleSystem.bounceAtEdge, with true as the default.
		if(prefs.getBoolean("isbounceatedge", true)){
			BubbleSystem.bounceAtEdge=true;
		}else{
			BubbleSystem.bounceAtEdge=false;
		}
		// isopencollision maps straight onto BubbleSystem.collisionEnabled, with true as the default.
		if(prefs.getBoolean("isopencollision", true)){
			BubbleSystem.collisionEnabled=true;
		}else{
			BubbleSystem.collisionEnabled=false;
		}

		// Runs last so that custom textures are loaded onto the bubbles of the particle system
		// just built.
		applyBubbleTexture(gl);
	}
	/**
	 * Draws one frame without rereading settings, apart from the background flag and see-through
	 * mode. After the background, depth testing is forced off and additive blending on for the
	 * bubbles whatever the see-through preference says, and the bubbles are moved 1 unit into the
	 * screen.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {

		// Clear the screen
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		showBackground = prefs.getBoolean("bubbleshowBgimage", true);
		if (showBackground) {
			gl.glPushMatrix();
			gl.glTranslatef(0.0f, 0.0f, -100.0f);
			gl.glScalef(48.0f, 48.0f, 1f);
			setBlending(gl);
			background.draw(gl);
			gl.glPopMatrix();
		}

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		gl.glTranslatef(0.0f, 0.0f, -1.0f);

		// While dragging, the touch-aware update runs and the touch position is then reset to
		// (false, -1, -1), so each touch sample is applied to only one frame.
		if(ImageHelper.dragging){

			// bounceAtEdge selects the bouncing update variant in both the touch and the free case.
			if(BubbleSystem.bounceAtEdge){
				particles.updateTouchBounce();
				particles.draw(gl);
			}else{
				particles.updateTouch();
				particles.draw(gl);
			}
			ImageHelper.setTouchPosition(false, -1, -1);
		}else{
			if(BubbleSystem.bounceAtEdge){
				particles.updateFree();
				particles.draw(gl);
			}else{
				particles.update();
				particles.draw(gl);
			}
		}

	}
	/**
	 * Sets a 45° perspective with near plane 1 and far plane 100, whose aspect ratio is width /
	 * height (for example, 1080 × 1920 gives 0.5625). It logs the two BubbleSystem counters and
	 * rebuilds the scene through drawScene.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Set the viewport
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f,
				(float) width / (float) height, 1.0f, 100.0f);

		System.out.println("---MyGLParticleSystem.mTotalExplodeCounter:"
				+ BubbleSystem.totalExplodeCounter);
		System.out.println("---MyGLParticleSystem.mMissedCounter:"
				+ BubbleSystem.missedCounter);
		drawScene(gl);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		//set up the textures and GL state for the GLSurfaceView
		prefs=context.getSharedPreferences("base64",Context.MODE_PRIVATE);//get the preference file
		prefsEditor=prefs.edit();	
		// Called before the BubbleSystem is built so that selectedTab and bitmaps are ready for
		// the custom-image step at the end.
		loadSettings();

		String bubbleColor=prefs.getString("selectedbubblecolor","");
		BubbleSystem.bubbleColor=bubbleColor;
		particles = new BubbleSystem(context,ImageHelper.getBubbleResource(bubbleColor));

		// textureIds and sharedTextureId record the texture ids created on this GL context. drawScene
		// later builds a new BubbleSystem and copies these ids onto its bubbles, so the rebuilt
		// bubbles point at textures that already exist.
		BubbleSystem.textureIds=new int[BubbleSystem.bubbleCount];		
		// Each bubble loads its default texture, and its id is copied into textureIds so that
		// later rebuilds in drawScene can reuse it.
		for (int i = 0; i < BubbleSystem.bubbleCount; i++) {		
			particles.bubbles[i].loadTexture(gl, context);
			BubbleSystem.textureIds[i]=particles.bubbles[i].textureId;
		}
		// Taken after the loop, so it is the id bubble 0 got from its default texture load.
		BubbleSystem.sharedTextureId=particles.bubbles[0].textureId;

		ImageHelper.setTouchPosition(false, -1, -1);
		lastFrameTime = System.currentTimeMillis();

		if(prefs.getBoolean("isbounceatedge", true)){
			BubbleSystem.bounceAtEdge=true;
		}else{
			BubbleSystem.bounceAtEdge=false;
		}

		// This is the only place customImage is assigned.
		customImage=prefs.getBoolean("isopencustomimage", true);
		showBackground = prefs.getBoolean("bubbleshowBgimage", true);//this can be changed,when we change the settings

		// Black is set only when there is no background; otherwise the clear colour stays at the
		// GL default.
		if(!showBackground){
			// Set the background color to black
			gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		}
		// Enable lighting
		gl.glEnable(GL10.GL_LIGHTING);
		// Light 0 has dim ambient light (0.2) with full white diffuse and specular light, and the
		// material reflects full white ambient and diffuse light, so textures show close to their
		// own colours.
		gl.glEnable(GL10.GL_LIGHT0);
		// Setup the lights.
		float[] lightAmbience = { 0.2f, 0.2f, 0.2f, 1.0f };
		float[] lightDiffuse = { 1f, 1f, 1f, 1f };
		float[] lightSpecular = { 1f, 1f, 1f, 1f };

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT,lightAmbience, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecular, 0);

		// Specify the color of the pen for Texture and Lighting
		float[] matAmbience = { 1f, 1f, 1f, 1f };
		float[] matDiffuse = { 1f, 1f, 1f, 1f };
		// Texture ambience and diffuse color
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, matAmbience, 0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE,matDiffuse, 0);
		//Enable Depth Testing
		gl.glEnable(GL10.GL_DEPTH_TEST);
		//Enable the use of vertices
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Sets the initial depth and blend state in the same way as setBlending, which the drawing
		// code applies again later.
		boolean seeThroughMode = prefs.getBoolean("bubbleseeThrough", false);
		if (seeThroughMode) {
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);}
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// The background texture is created only when the background is enabled at surface
		// creation; drawScene uploads it again later when the flag is on.
		if(showBackground){
			Bitmap backgroundBitmap=loadBackgroundBitmap();
			background.loadTexture(gl, context, backgroundBitmap);
		}
		// Same steps as applyBubbleTexture, except that the bubble frame comes from
		// getBubbleResource(bubbleColor) and a null single image only clears the flag without
		// loading a plain texture.
		if(customImage){
			if(selectedTab.equals("tab0")){
				Bitmap userimg=loadSingleImage();
				if(userimg!=null){
					Bitmap bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, ImageHelper.getBubbleResource(bubbleColor));
					particles.bubbles[0].loadTexture(gl,context,bubbleTexture);
					Bubble.customImageShown=true;
				}else{
					Bubble.customImageShown=false;
				}
			}else{
				Bitmap userimg;
				for (int i = 0; i < bitmaps.size(); i++) {
					userimg=bitmaps.get(i);
					Bitmap bubbleTexture=ImageHelper.applyBubbleOverlay(context,userimg, ImageHelper.getBubbleResource(bubbleColor));
					particles.bubbles[i].loadTexture(gl,context,bubbleTexture);
				}
			}
		}else{
			Bubble.customImageShown=false;
		}
		// Client arrays are left disabled after setup; drawScene and onDrawFrame enable them again
		// before they draw.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
