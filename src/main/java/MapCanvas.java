/*
 * Draws a square grid of textured tiles as a 3D map, moving the camera over them in X and Y and
 * zooming in Z. The constructor reads the grid size from a config resource, names each tile's
 * image and restores the last position from PositionStore. A worker loop calls reloadTiles, render
 * and handleKeys in turn, while key and command callbacks change the same position and mode
 * fields. Saved slots and the current position reach storage only when Exit is chosen in the map
 * view.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MapCanvas extends GameCanvas implements CommandListener{

	/**
	 * These start values are overwritten in the constructor by stored values; with no stored
	 * records they become 0, and moveZ is then lifted to minZ on the first render.
	 */
	private int moveZ = 2420;//utazás a térben
	private int moveX = 800;
	private int moveY = -1800;
	/**
	 * Pan distance per polled key; render resets it to 100 above moveZ 2000 and 50 otherwise, so
	 * 40 applies only before the first frame.
	 */
	private int moveStep = 40;
	/**
	 * Zoom speed handed out by keyPressed; it stays 0 until the first render sets 300, so a zoom
	 * key pressed before then does nothing.
	 */
	private int speedLimit = 0;
	private int zoomSpeed = 0;
	private String debugText;
	FpsCounter fps = new FpsCounter();
	PositionStore store = new PositionStore();
	/**
	 * 1 is the map view, 2 the controls page, 3 the about page, 4 debug; Exit in any mode but 1
	 * returns to 1.
	 */
	private int mode = 1;//mód
	
	//***bekapcsolja a teljes képernyő módot****//
	private int fullscreen = 0;//teljes képernyő
	
	//**mozgásgomb-lenyomások száma egy képkockán belül**//
	private int moveCount = 0;
	
	//****Maximális zoom in, a zoomelés alsó határa**//
	private int minZ = 2420;
	
	/**
	 * One flag per tile in row-major order: 1 when reloadTiles judged the tile in view, 0
	 * otherwise.
	 */
	private int loaded[];
	private int gridSize = 8;
	private int tileCount = 0;
	int hintFrames = 0;
	int savedIndex = 0;	
	
	private int savedSlot = 0;
	
	private String[] tileNames;
	String platform = System.getProperty("microedition.platform");
	
	//***Szükséges objektumok**//
	private vpm app;
		
	/**
	 * Indexed like loaded; a tile's texture and figure are created and disposed together.
	 */
	private static Texture[] textures;
    private static Figure[] figures;	

	private Vector3D target;
	private Vector3D up;
	private int perspective;

	private Vector3D lightDir;
	private int lightIntensity;
	private int lightAmbient;
	private Light light;

	private AffineTrans rotX;
	private AffineTrans rotY;
	private AffineTrans rotZ;
	private AffineTrans combined;
	private AffineTrans view;
	
	private int angleX;
	private int angleY;

	private FigureLayout figureLayout;
	private Effect3D effect;
	
	private Command exitCmd;
	private Command controlsCmd;
	
	private Command save1Cmd;
	private Command save2Cmd;
	private Command save3Cmd;
	
	private Command aboutCmd;	

	private Graphics3D graphics3D;

	MapCanvas(vpm app) {
		super(false);
				target = new Vector3D(0, 0, -4096);
				up = new Vector3D(0, 4096, 0);
				perspective = 512;

				lightDir = new Vector3D(-146, 293, 439);
				lightIntensity = 3730;
				lightAmbient = 1626;
				light = new Light(lightDir, lightIntensity, lightAmbient);

				angleX = 0;
				angleY = 0;
				
				this.app = app;					
				
				// If the config resource is missing or unreadable, readConfig returns 0, giving an
				// empty grid. Names run row by row: with a size of 8, index 0 is 1x1.bmp and index
				// 9 is 2x2.bmp.
				gridSize= Integer.parseInt(readConfig());//konfig fájl megnyitása
				tileCount = gridSize * gridSize;
				tileNames = new String[tileCount];
				int j = 0;
				for (int i = 1; i < gridSize + 1; i++) {
					for (int h = 1; h < gridSize + 1; h++) {
						tileNames[j]= "" + i + "x" + h + ".bmp";
						j++;
					}
				}
				loaded = new int[tileCount];
				//adatbázis megnyitása
				store.open();
				store.load();
				store.close();
				
				// values[0..2] hold the last position, values[3..8] the X and Y of the three saved
				// slots.
				moveX= store.values[0];
				moveY = store.values[1];
				moveZ = store.values[2];
				// effect
				effect = new Effect3D();
				effect.setShadingType(0);
				effect.setLight(light);

				// Command

				exitCmd = new Command("Exit", Command.SCREEN, 1);
				controlsCmd = new Command("Controls", Command.SCREEN, 1);
				aboutCmd = new Command("About", Command.SCREEN, 1);
				save1Cmd= new Command("Save to slot 1", Command.SCREEN, 1);
				save2Cmd= new Command("Save to slot 2", Command.SCREEN, 1);
				save3Cmd= new Command("Save to slot 3", Command.SCREEN, 1);

				this.addCommand(exitCmd);
				this.addCommand(controlsCmd);
				this.addCommand(aboutCmd);
				this.addCommand(save1Cmd);
				this.addCommand(save2Cmd);
				this.addCommand(save3Cmd);				
				this.setCommandListener(this);
				rotX = new AffineTrans();
				rotY = new AffineTrans();
				rotZ = new AffineTrans();
				combined = new AffineTrans();
				view = new AffineTrans();

				// Widths 176 and 240 get 1120, any other width 742.
				switch (this.getWidth()) {//**képernyőszélességtől függő zoom alsó határ** //
				case 176:
					minZ = 1120;
					break;
				case 240:
					minZ = 1120;
					break;
				default:
					minZ = 742;
					break;
				}
				figureLayout = new FigureLayout();
				figureLayout.setPerspective(1, 16384,perspective);
				figureLayout.setCenter(this.getWidth() / 2, this.getHeight() / 2);

				textures = new Texture[tileCount];				
				figures = new Figure[tileCount];
	}
		
	
	/**
	 * Created on first use and reused for every later frame.
	 */
	private Graphics3D getGraphics3D() {
		if (graphics3D == null)
			graphics3D = new Graphics3D();
		return graphics3D;
	}
	
	
	/**
	 * Marks visible tiles, then frees those out of view and loads missing ones, so only tiles near
	 * the camera hold textures.
	 */
	final synchronized void reloadTiles() {
		int tile = 0;
		for (tile = 0; tile < tileCount; tile++)
			loaded[tile]=0;
		for(int i=0; i<gridSize; i++){
			// Example with moveY -1800: row 0 fails -1800 > -1700, row 1 passes (-1800 < 2020 and
			// > -3360), rows 2 and 3 pass, row 4 fails -1800 < -2870. With moveX 800, columns 0 to
			// 2 pass.
			if(moveY < 3650- (i * 1630) && moveY > -1700 -(i * 1660)){//*a sor látható-e Y irányban*//
						for(int j=0; j<gridSize; j++){
							if(moveX > -2950 + (j * 1660) && moveX < 1700 + (j * 1660)){//*az oszlop látható-e X irányban*//
								loaded[j+ (i * gridSize)]=1;
							}
						}					
			}
		}
		try {			
			for (tile = 0; tile < tileCount; tile++) {
				// The texture serves as the marker for a loaded tile; its figure is disposed
				// alongside it.
				if (loaded[tile] == 0 && textures[tile] != null) {
					textures[tile].dispose();
					textures[tile] = null;
					figures[tile].dispose();
					figures[tile] = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("ürítés hiba");
		}
		// A load failure stops the loop, leaving later visible tiles without a figure; the
		// setTexture loop below and render skip them.
		try {			
			for (tile = 0; tile < tileCount; tile++) {
				if (loaded[tile] == 1 && textures[tile] == null) {
					textures[tile] = loadTexture("/kep/"+ tileNames[tile],true);
					figures[tile]=loadFigure("/tile");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Töltés hiba");
		}
		// Reattaches each visible tile's texture on every call, including tiles loaded in earlier
		// passes.
		for (tile = 0; tile < tileCount; tile++) {
			if (loaded[tile] == 1 && figures[tile] != null) {
				figures[tile].setTexture(textures[tile]);
			}
		}		
	}

	
	/**
	 * Clears to black, draws each visible tile, applies and clamps the zoom, then draws overlays
	 * into the same buffer before flushing it to the screen.
	 */
	final synchronized void render() {		
		
		final Graphics g = this.getGraphics();
		final Graphics3D g3d = getGraphics3D();

		g.setColor(0x0, 0x0, 0x0); g.fillRect(0, 0, this.getWidth(), this.getHeight());
		rotX.setIdentity();
		rotY.setIdentity();
		rotZ.setIdentity();
		combined.setIdentity();
		// Composes rotZ·rotY·rotX; angleX and angleY are only ever set to 0 in this class, so the
		// result is the identity.
		rotX.rotationX(angleX);rotY.rotationY(angleY);rotZ.rotationZ(0);
		rotY.mul(rotX);rotZ.mul(rotY);
		view.setIdentity();
	 try {
			g3d.bind(g);
			int column = -1, row = 0;
			// The row-major index matches the one used when loading.
			for (int tile = 0; tile < tileCount; tile++) {
				column++;				
				if (column >= gridSize){
					row++;
					column = 0;					
				}
				
				if (loaded[tile] == 1 && figures[tile] != null){
					// Each tile is drawn at the same figure position by moving the camera instead:
					// column 2, row 1 with moveX 800 and moveY -1800 puts the eye at (-2520, -140,
					// moveZ).
					view.lookAt(new Vector3D(moveX - (column * 1660),moveY + (row * 1660), moveZ), target, up);//*X, Y, Z*//
					// combined is recomputed from view for each tile, so the identity set before
					// the loop does not carry over.
					combined.mul(view, rotZ);
					figureLayout.setAffineTrans(combined);
					g3d.renderFigure(figures[tile], 0, 0, figureLayout, effect);
				}
			}
			// Zoom is applied after drawing, so this frame shows the previous moveZ; clamping
			// follows, to minZ below and 3342 above except in debug mode.
			moveZ+=zoomSpeed;

			// handleKeys counts up, left and right presses between renders, but not down; all
			// three held in one poll give 3 and switch to debug mode.
			if(moveCount == 3){
				mode = 4;//debug mód
			}
			moveCount = 0;	
			speedLimit = 300;	// zoomolás gyorsaság
			
			if(moveZ <= minZ){
				moveZ=minZ;
			}
			
			if(moveZ >= 3342 && mode != 4){//debug módban nincs felső határ
				moveZ=3342;
			}	
			//***lépésköz a zoomtól függően***//
			if(moveZ > 2000){
				 moveStep = 100;
			}else{moveStep = 50;}
			g3d.flush();
			
			//Adatot rögzítés hint text
			if(hintFrames < 50 && savedIndex != 0){//hint text 50 képkockán keresztül
				g.setColor(0x0f7bff);
				g.fillRoundRect(0, 0, 60,16,5,5);
				g.setColor(0xffffff);
				g.drawString(" Position "+savedIndex,0,0,0);
				serviceRepaints();
				hintFrames++;
			}
			
			//Crosshair
			g.setColor(0xf55775);
			g.drawString("+", this.getWidth()/2-3, this.getHeight()/2, 0);
			
			// Modes 2 and 3 paint a text page over the whole scene.
			if(mode == 2){
				g.setColor(0xBDCEE3);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				g.setColor(0x000000);
				g.drawString(" Virtual Pocket Map ",0,0,0);
				g.drawString(" controls: ",0,15,0);
				g.drawString(" 1: zoom in ",0,30,0);
				g.drawString(" 3: zoom out ",0,45,0);
				g.drawString(" 5: max. zoom in ",0,60,0);
				g.drawString(" 2,4,6,8: move the map",0,75,0);
				g.drawString(" *: fullscreen",0,90,0);
				g.drawString(" #: switch saved positions ",0,105,0);
			}
			if(mode == 3){				
				g.setColor(0xBDCEE3);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				g.setColor(0x000000);
				g.drawString(" Virtual Pocket Map 2.0 ",0,0,0);
				g.drawString(" -map viewer for mobiles-",0,15,0);
				g.drawString(" Made by: John Doe ",0,30,0);
				g.drawString(" Web: vpm.example",0,45,0);
				g.drawString(" ",0,60,0);
				g.drawString(" Your phone: ",0,75,0);
				g.drawString(this.platform,0,90,0);
			}
			// The counter only advances while in debug mode; the raw position is printed beneath
			// the frame rate.
			if(mode == 4){
				fps.countFrame();
				g.setColor(0x000000);
				g.fillRect(0, 0, 36, 15);
				g.setColor(0xffffff);
				g.drawString("Debug mód!",55,0,0);
				g.drawString(fps.getFpsText(),0,0,0);
				g.setColor(0xFE2635);
				g.drawString("Movex Movey Movez",0,15,0);
				debugText = "" + moveX
				+ "  " + moveY + "   " + moveZ;
				g.drawString(debugText,0,30,0);
				serviceRepaints();
			}			
		} catch (Throwable e) {e.printStackTrace();
		} finally {
			// Released in finally so the Graphics is unbound even if drawing throws.
			g3d.release(g);
		}
		this.flushGraphics();		
	}

	/**
	 * Load failures propagate to reloadTiles, which stops loading for that pass.
	 */
	private static Figure loadFigure(final String fileName) throws Exception {
		return new Figure(fileName);
	}

	private static Texture loadTexture(final String textureName,final boolean enhance) throws Exception {
		return new Texture(textureName, enhance);
         }
	
	/**
	 * Reads the whole resource one byte per character; a missing resource gives a null stream
	 * whose read throws, which is caught and yields "0".
	 */
	private String readConfig() {
		InputStream is = this.getClass().getResourceAsStream("e.cfg");//bemenet
        int c;
		try{
            StringBuffer sb = new StringBuffer();
            while((c=is.read())!=-1){
           sb.append((char)c);
            }
        return sb.toString();
        } catch (Exception e) {
            System.out.println("Elcseszted a konfig fájlt");
        } finally {
            try { if (is != null) is.close(); } catch (Exception e) {}
        }
        return "0";	
	}	

	// Textúra & Figura megsemmisítése
	//***Ürítés**//
	final void releaseTiles() {
		// Disposes every figure and texture regardless of visibility; called on exit from both
		// commandAction and destroyApp.
		for (int tile = 0; tile < tileCount; tile++) {
			if (figures[tile] != null) {
				figures[tile].dispose();
				figures[tile] = null;
			}
			if (textures[tile] != null) {
				textures[tile].dispose();
				textures[tile] = null;
			}
		}
	}

	/**
	 * getKeyStates latches presses since the last poll, so a short press between polls still moves
	 * once; fire jumps straight to maximum zoom.
	 */
	final synchronized void handleKeys() {

		final int keyStates = this.getKeyStates();
		//mozgás
		if ((keyStates & GameCanvas.UP_PRESSED) != 0){moveY+=moveStep;moveCount++;}
		if ((keyStates & GameCanvas.DOWN_PRESSED) != 0){moveY-=moveStep;}
		if ((keyStates & GameCanvas.LEFT_PRESSED) != 0){moveX-=moveStep;moveCount++;}
		if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0){moveX+=moveStep;moveCount++;}
		//max zoomolás
		if ((keyStates & GameCanvas.FIRE_PRESSED) != 0){ moveZ = minZ;}
	}	
	 
	protected final void keyPressed(int keyCode) {
		switch (keyCode) {
		// 1 and 3 start a continuous zoom that render applies every frame until keyReleased zeroes
		// it.
		case KEY_NUM1:zoomSpeed = -speedLimit;return;
		case KEY_NUM3:zoomSpeed = speedLimit;return;
		case KEY_POUND:
			//Save slot switching
			switch(savedSlot){
			case 0:
				savedIndex=1;hintFrames = 0;//miután lett pozició mentés a hint szöveg újból kirajzolásra kerül
					this.moveX= store.values[3];
					this.moveY = store.values[4];
				break;
			case 1:
				savedIndex = 2;hintFrames = 0;
					this.moveX= store.values[5];
					this.moveY = store.values[6];
				break;
			case 2:
				savedIndex = 3;hintFrames = 0;
				this.moveX= store.values[7];
				this.moveY = store.values[8];
			break;
			}
			savedSlot++;
			if(savedSlot > 2){savedSlot=0;return;}
			break;
		case KEY_STAR://**Teljes képernyő kapcsoló gomb**//
			if(fullscreen == 0){
				this.setFullScreenMode(true);
				fullscreen = 1;
				return;
			}else{
				this.setFullScreenMode(false);
				fullscreen = 0;break;
			}
		}
	}
	
	public final void keyReleased(int keyCode) {
		switch(keyCode){
		case KEY_NUM1:zoomSpeed = 0;break;
		case KEY_NUM3:zoomSpeed = 0;break;
		}		
	}

	/**
	 * Save commands copy X and Y into the in-memory slots only; they reach storage when Exit is
	 * chosen in mode 1.
	 */
	public final synchronized void commandAction(Command c, Displayable d) {
		//********Adat rögzítés egy vagy több**********//
				if (c == save1Cmd){//1/mentés
					store.values[3] = moveX;
					store.values[4] = moveY;
				}
				if (c == save2Cmd){//2/mentés
					store.values[5] = moveX;
					store.values[6] = moveY;
				}
				if (c == save3Cmd){//3/mentés
					store.values[7] = moveX;
					store.values[8] = moveY;
				}
				//*Menü frissítés**//
				if (c == aboutCmd) {mode=3;}
				if (c == controlsCmd) {mode=2;}
				if (c == exitCmd) {
					// Exit from a text page only returns to the map. In the map view, the store is
					// deleted and rewritten as nine records in values order, which load maps back
					// as record x to values[x-1].
					if(mode == 1){
						store.delete();
						String st[]= {
							Integer.toString(moveX),
							Integer.toString(moveY),
							Integer.toString(moveZ),
							Integer.toString(store.values[3]),
							Integer.toString(store.values[4]),
							Integer.toString(store.values[5]),
							Integer.toString(store.values[6]),
							Integer.toString(store.values[7]),
							Integer.toString(store.values[8])
						};
						store.open();
						store.save(st);
						store.close();
						releaseTiles();			
						app.destroyApp(true);					
					}mode=1;
				}
	}

}
