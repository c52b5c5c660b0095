/*
 * Holds one level grid, read from a text file with one digit per cell. loadLevel fills sourceMap,
 * then reInitLevel copies it into map and moves treasures, traps and exit stairs into lists. It
 * then creates the runner and enemies from their cells and builds grayMap, a step-count map from
 * the runner. getSBoxAT and buildRoutes read sourceMap, while drawing and getBoxAT read map, so
 * showExit and setBoxAT change what is drawn but not the route terrain. getMen needs createMans to
 * have run first.
 */
package rensatia;

import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

public class Level {
	
	static int EMPTY=0,BRICK1=1,BRICK2=2,STAIRS=3,EXITSTAIRS=5,BAR=4,LODE=6,HOLE=10,MANINHOLE=11;
	private static int RUNNER=7,ENEMY=8,TRAP=9;
	private static int width=32,height=22,cellSize=16;
	private static int[] coreCodes={BRICK1,BRICK2,STAIRS,BAR};
	/*
	 * 	0-пусто
	 *	1-кирпич
	 *	2-камень
	 *	3-лестница
	 *	4-перекладина
	 *	5-выход
	 * 	6-сокровище
	 * 	7-бегущий
	 * 	8-противник
	 * 	9-яма
	*/	
	private byte[][] map;
	/**
	 * The grid exactly as loaded; reInitLevel restores map from it.
	 */
	private byte[][] sourceMap;
	/**
	 * Steps from the runner's cell per cell, with grayINF meaning not reached.
	 */
	private byte[][] grayMap;
	private final URL fileBase;
	
	private int boxesNumber, enemysNumber;
	
	Runner runner;
	
	Enemy[] enemys;
	
	private Vector exitStairs;
	
	Vector enemyList;
		
	public Vector holes, lodes;
	
	private Vector traps;
	
	Image[] coreImages;
	Image[] rImages;
	Image[] eImages;
	
	private ArrayList gray;
	private byte grayINF=127;
	
	
	Level(URL fileBase,Image[] images,Image[] rImages,Image[] eImages){
		this.fileBase=fileBase;
		map=new byte[height][width];
		sourceMap=new byte[height][width];
		grayMap=new byte[height][width];
		coreImages=images;
		this.rImages=rImages;
		this.eImages=eImages;
		holes = new Vector();
		lodes = new Vector();
		exitStairs=new Vector();
		traps=new Vector();
	}
	/**
	 * The URL is the text of fileBase with fileName appended. The file must have exactly height
	 * lines of width characters each and a RUNNER cell, otherwise LevelFormatException is thrown.
	 */
	void loadLevel(String fileName)throws IOException,LevelFormatException{

		// The name is appended to fileBase's text, so fileBase must end with the separator. A
		// non-digit character makes Byte.parseByte throw NumberFormatException.
		URL url=new URL(fileBase+fileName);
		
		URLConnection urlConnection=url.openConnection();
		InputStream iStream=urlConnection.getInputStream();
		
		BufferedReader bFile=new BufferedReader(new InputStreamReader(iStream));
		try{
			for(int i=0;i<height;i++){
				String str=bFile.readLine();
				if((str==null)||(str.length()!=width)) throw new LevelFormatException();
				
				for(int j=0;j<width;j++){
					sourceMap [i][j]=Byte.parseByte(str.substring(j,j+1));
				}
			}
		}
		finally{
			if(bFile!=null)
				bFile.close();
			if(iStream!=null)
				iStream.close();
		}
		reInitLevel();
		// createMans' LevelFormatException is swallowed inside reInitLevel, so a missing runner is
		// reported here instead.
		if(runner==null) throw new LevelFormatException();
	}
	public void reInitLevel(){
		/*Обнуляем контейнеры*/
		lodes.clear();
		holes.clear();
		exitStairs.clear();
		traps.clear();

		
		enemysNumber=boxesNumber=0;
		for(int i=0;i<height;i++)
			for(int j=0;j<width;j++)
				map[i][j]=sourceMap[i][j];
			
		for(int i=0;i<height;i++)
			for(int j=0;j<width;j++){
				// Counted before the LODE cell is cleared on the next lines.
				boxesNumber+=(map[i][j]==LODE)?1:0;
				if(map[i][j]==LODE){
					lodes.add(new Lode(j,i));
					map[i][j]=(byte)EMPTY;
				}
				if(map[i][j]==TRAP){
					// Traps and exit stairs are stored flat as (row, column) Byte pairs, so
					// readers step by two.
					traps.add(new Byte((byte)i));
					traps.add(new Byte((byte)j));
					map[i][j]=(byte)EMPTY;
				}
				// Enemy cells are still present here and are cleared later in createMans.
				enemysNumber+=(map[i][j]==ENEMY)?1:0;
				if(map[i][j]==EXITSTAIRS){
					exitStairs.add(new Byte((byte)i));
					exitStairs.add(new Byte((byte)j));
					map[i][j]=(byte)EMPTY;
				}
			}
		try{
			createMans();
			// Skipped when createMans throws, leaving grayMap from the previous build.
			buildRoutes(runner.getPos().getX(),runner.getPos().getY());
		}
		catch(LevelFormatException lfe){}
		try{Thread.currentThread().wait();}catch(Exception e){}
	}
	private void createMans()throws LevelFormatException{
		enemyList=new Vector();
		for(int i=0;i<height;i++)
			for(int j=0;j<width;j++){
				if(map[i][j]==ENEMY){
					enemyList.addElement(new Enemy(eImages,this,j,i));
					map[i][j]=(byte)EMPTY;
				}
				if(map[i][j]==RUNNER){
					// The runner object is kept across re-inits and only moved; enemies are
					// rebuilt each time.
					if(runner==null)
						runner=new Runner(rImages,this,j,i);
					else runner.setPos(new Position(j,i));
				}
			}
		if(runner==null) throw new LevelFormatException();
		else
			map[runner.pos.getY()][runner.pos.getX()]=(byte)EMPTY;
		for(int i=0;i<enemyList.size();i++)
			((Enemy)enemyList.get(i)).setHeroe(runner);
	}
	public Man[] getMen(){
		// Slot 0 is always the runner, followed by the enemies in grid order.
		Man[] men=new Man[1+enemyList.size()];
		men[0]=runner;
		for(int i=0;i<enemyList.size();i++){
			men[i+1]=(Enemy)enemyList.elementAt(i);
		}
		return men;
	}

	public void paint(Graphics g){
		for(int i=0;i<height;i++)
			for(int j=0;j<width;j++){
				// Codes 1 to 4 pick coreImages[code-1]; traps below reuse the BRICK1 image, so
				// they look like brick.
				if((map[i][j]>=BRICK1)&&(map[i][j]<=BAR))
					g.drawImage(coreImages[map[i][j]-1],cellSize*j,cellSize*i,null);
			}
		for(int i=0;i<traps.size();i+=2){
			// Element i+1 is the column, giving x; element i is the row.
			g.drawImage(coreImages[0],cellSize*(((Byte)traps.get(i+1)).byteValue()),cellSize*(((Byte)traps.get(i)).byteValue()),null);
		}
	}
	public void paintHoles(Graphics g){
		for(int i=0;i<holes.size();i++){
			((Hole)holes.get(i)).draw(g);
		}
	}
	public void paintLodes(Graphics g){
		for(int i=0;i<lodes.size();i++){
			((Lode)lodes.get(i)).draw(g);
		}
	}
	
	
	public int getBoxesNumber(){
		return boxesNumber;
	}
	public int getEnemysNumber(){
		return enemysNumber;
	}
	public static int getCellSize(){
		return cellSize;
	}
	public int getWidth(){
		return width;
	}
	public int getHeight(){
		return height;
	}
	public int getBoxAT(int y,int x){
		if((x<width)&&(x>=0)&&(y>=0)&&(y<height))
			return map[y][x];
		// Cells outside the grid read as stone, so movement checks treat the border as solid.
		return BRICK2;
	}
	public int getSBoxAT(int y,int x){
		// Cells whose contents were moved into lists report the live map value instead, such as
		// EMPTY, or STAIRS once showExit has run. A TRAP cell is returned as 9.
		if((x<width)&&(x>=0)&&(y>=0)&&(y<height))
			if((sourceMap[y][x]!=Level.LODE) && (sourceMap[y][x]!=Level.RUNNER) && (sourceMap[y][x]!=Level.ENEMY)&&(sourceMap[y][x]!=Level.EXITSTAIRS))
				return sourceMap[y][x];
			else return map[y][x];
		return BRICK2;
	}
	public byte getEvrAT(int y,int x){
		if((x<width)&&(x>=0)&&(y>=0)&&(y<height))
			return grayMap[y][x];
		// Outside the grid counts as unreachable.
		return grayINF;
	}
	public void newHole(int y,int x){
		boolean found=false;
		for(int i=0;i<holes.size();i++)
			if(((Hole)holes.get(i)).isEqual(x,y)){
				found=true;
				break;
			}
		if(!found)
			holes.add(new Hole(y,x,this));
	}
	public void setBoxAT(int y,int x,int type){
		map[y][x]=(byte)type;
	}
	public void showExit(){
		for(int i=0;i<exitStairs.size();i+=2){
			map[((Byte)exitStairs.get(i)).byteValue()][((Byte)exitStairs.get(i+1)).byteValue()]=(byte)STAIRS;
		}
	}
	public boolean isExit(int y,int x){
		// Only stairs in the top row lead out.
		if((y==0)&&(getBoxAT(y,x)==Level.STAIRS))
			return true;
		return false;
	}
	/**
	 * Breadth-first search from the runner, where each cell is queued as y*width+x. For example
	 * x=3, y=2 gives 67, decoded as 67/32=2 and 67%32=3. A cell gets its parent's count plus one
	 * when first reached. Up is allowed into anything that is not brick, down only onto stairs.
	 * Out-of-range neighbours read as BRICK2, so the edge checks block them before grayMap is
	 * indexed.
	 */
	public void buildRoutes(int x,int y){
		gray=new ArrayList();
		gray.add(new Integer(y*width+x));
		for(int i=0;i<height;i++)
			for(int j=0;j<width;j++)
				grayMap[i][j]=grayINF;
		grayMap[y][x]=0;
		Object o;
		while(gray.size()>0){
			o= gray.remove(0);
			if(o!=null){
					y=((Integer)o).intValue()/width;
					x=((Integer)o).intValue()%width;
				if((getSBoxAT(y-1,x)!=Level.BRICK1)&&(getSBoxAT(y-1,x)!=Level.BRICK2))
					if(grayMap[y-1][x]==grayINF){
						gray.add(new Integer((y-1)*width+x));
						grayMap[y-1][x]=(byte)(grayMap[y][x]+1);
					}
				// A side step is allowed onto stairs or a bar, or onto an empty cell above brick
				// or stairs.
				if(((getSBoxAT(y,x+1)==Level.STAIRS)||(getSBoxAT(y,x+1)==Level.BAR)||
						((getSBoxAT(y+1,x+1)==Level.BRICK1)||(getSBoxAT(y+1,x+1)==Level.BRICK2)||(getSBoxAT(y+1,x+1)==Level.STAIRS))&&(getSBoxAT(y,x+1)==Level.EMPTY))&&
						(grayMap[y][x+1]==grayINF)){
					gray.add(new Integer(y*width+x+1));
					grayMap[y][x+1]=(byte)(grayMap[y][x]+1);
				}
				if((getSBoxAT(y+1,x)==Level.STAIRS))
					if(grayMap[y+1][x]==grayINF){
						gray.add(new Integer((y+1)*width+x));
						grayMap[y+1][x]=(byte)(grayMap[y][x]+1);
					}
				if(((getSBoxAT(y,x-1)==Level.STAIRS)||(getSBoxAT(y,x-1)==Level.BAR)||((getSBoxAT(y+1,x-1)==Level.BRICK1)||(getSBoxAT(y+1,x-1)==Level.BRICK2)||(getSBoxAT(y+1,x-1)==Level.STAIRS))&&(getSBoxAT(y,x-1)==Level.EMPTY))&&(grayMap[y][x-1]==grayINF)){
					gray.add(new Integer(y*width+x-1));
					grayMap[y][x-1]=(byte)(grayMap[y][x]+1);
				}
			}
		}
	}


	public byte getINF(){
		return grayINF;
	}
}
