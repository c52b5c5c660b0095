package rensatia;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Prints timestamped lines to standard output, but only after setWritable(true).
 */
public class Logger{
	private boolean writable;
	private SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss SSS");
	public Logger(){
		writable=false;
	}
	public void setWritable(boolean b){
		writable=b;
	}
	public void log(String str){
		if(writable)
			System.out.println(sdf.format(new Date())+" - "+str);
	}
	/**
	 * Event codes add a key description to the message, and any other code logs the text
	 * unchanged.
	 */
	public void log(String str,int e){
		switch(e){
			case Game.TIMER_TICK:
				log(str+"от таймера");
				break;
			case Game.KEY_ESCAPE:
				log(str+"нажата клавиша ESC");
				break;
			case Game.KEY_SPACE:
				log(str+"нажата клавиша SPACE");
				break;
			case Game.NO_KEY:
				log(str+"нажата другая клавиша");
				break;
			default:
				log(str);
		}
	}
	public void log(int i, String str){
		// Level 1 indents by three spaces and level 2 by seven; any other level has no indent.
		if(i==1){
			log("   "+str);
		}else if(i==2){
			log("       "+str);
		}else
			log(str);
	}
	/**
	 * Adds the arrow and dig key descriptions and then indents through log(int, String).
	 */
	public void log(int i, String str,int e){
		switch(e){
			case Game.KEY_UP:
				log(i, str+"нажата клавиша вверх");
				break;
			case Game.KEY_DOWN:
				log(i, str+"нажата клавиша вниз");
				break;
			case Game.KEY_LEFT:
				log(i, str+"нажата клавиша влево");
				break;
			case Game.KEY_RIGHT:
				log(i, str+"нажата клавиша вправо");
				break;
			case Game.KEY_SPACE:
				log(i, str+"нажата клавиша выкопать яму");
				break;
			case Game.KEY_ESCAPE:
				log(i, str+"нажата клавиша ESC");
				break;
			case Game.NO_KEY:
				log(i, str+"нажата другая клавиша");
				break;
			default:
				log(i, str);
		}
	}
}
