/*
 * Holds the mutable state of one game entity in package-visible fields that other game code reads
 * and writes directly. It offers three overlap tests, and all three use x, y, width and height,
 * not posX and posY. HitActor treats x and y as a corner, as an Image does. HitObject and HitPos
 * treat the other object's or this object's x and y as a centre.
 */
package com.pelviza.stickmansurvival;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

public class GameObject {

	int id;
	Image img;
	int type;
	float g;
	float posX;
	float posY;
    int xp,yp;	
    int dx,dy;
	float width;
	float height;
	float speed;
	float speedX;
	float speedY;	
	boolean down;
	boolean up;
	boolean left;
	boolean right;
	Color color;
	Button btn;
	Label lbl;
	float forceX;
	float forceY;
	float jump;
	
	int rw,rh,lw;
	
	float a;
	float r;
	float size;
	float angleStep;
	float b;
	
	
	float xStart,yStart;
	float x,y;
	float angle;
	float speedSpin;
	
	float radius;
	
	boolean move;
	boolean killed;
	boolean selected;
	boolean visible;
	boolean remove;
	
	
	int number;
	String name;
	String dir;
	int frame;
	int frames;
	int delay;
	int count;
	int count2;
	boolean checkDelete;
	boolean pressed;
	int direction;
	int shape;
	int score;
	String textUser;
	String textTime;
	String textScores;
	int rnd;
	boolean hit;
	
	int ani;
	float place;
	String textPlace;
	
	int rnd2;
	
	int cell;
	int cellPre;
	
	boolean connected;
	
	int countMove;
	boolean drop;
	boolean start;
	
	int countActive;
	
	/**
	 * Each instance gets its own list, so positions are never shared between objects.
	 */
	Array<Vector2> pos = new Array<Vector2>();
	
	boolean found;
	
	int pause;
	
	boolean active;
	
	int rot;
	
	int countMoveMax;
	
	
	/**
	 * All comparisons are strict, so equal edges count as no hit. For example, with x=10, width=20
	 * and the actor at 25, 10<25 and 30>25 give a hit on X, but x=25 exactly gives none.
	 */
	public boolean HitActor(Image act){
		boolean hitX = false;
		boolean hitY = false;
	
		if(x<act.getX() && x+width>act.getX()) hitX = true;
		if(x>act.getX() && act.getX()+act.getWidth()>x) hitX = true;
		
		if(y>act.getY() && act.getY()+act.getHeight()>y) hitY = true;
		if(y<act.getY() && y+height>act.getY()) hitY = true;
		
		return hitX && hitY;
	}
	
	public boolean HitObject(GameObject obj){
		boolean hitX = false;
		boolean hitY = false;
	
		// Here obj.width and obj.height act as half-extents around obj.x and obj.y. For obj.x=50
		// and width=10, any x between 40 and 60 hits on X.
		if(x<obj.x-obj.width && x+width>obj.x+obj.width) hitX = true;
		if(x>obj.x-obj.width && x<obj.x+obj.width) hitX = true;
		
		if(y>obj.y-obj.height && y<obj.y+obj.height) hitY = true;
		if(y<obj.y-obj.height && y+height>obj.y+obj.height) hitY = true;
		
		return hitX && hitY;
	}
	
	
	
	public boolean HitPos(float x2,float y2){
		boolean hitX = false;
		boolean hitY = false;
	
		// The point must lie within a third of the size from the centre. With width 30, x2 must be
		// within 10 of x.
		if(x2>x-width/3 && x2<x+width/3) hitX = true;
		
		
		if(y2>y-height/3 && y2<y+height/3) hitY = true;
		
		
		return hitX && hitY;
	}
	
	
	
	
	
}
