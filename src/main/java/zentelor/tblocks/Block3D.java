/*
 * Models a falling block as integer cell offsets around a pivot cell plus a wireframe outline, and
 * keeps static pools of template shapes from which random blocks are drawn. initShapes fills the
 * three pools. setMode then picks the active pools and sums their sizes into totalShapes.
 * randomShape maps a random index across the active pools and returns a deep copy. The rotate
 * methods turn a block in quarter steps about the pivot, changing cells and edge endpoints the
 * same way so the outline stays on the cells; pools, active list, count and random source are
 * static and shared by all callers.
 */
package zentelor.tblocks;

import java.util.Random;
import java.util.Vector;

public class Block3D {
	
	/**
	 * Each row is one cell as {x, y, z} in grid units relative to the pivot; every template
	 * includes {0,0,0}, so rotation leaves that cell in place.
	 */
	public int[][] cells;
	/**
	 * Each entry is one outline segment as two {x, y, z} endpoints at twice the grid scale, so a
	 * cell at x spans 2x-1 to 2x+1; for example cells04 runs from x=-1 to x=2 and its edges span
	 * -3 to 5.
	 */
	public int[][][] edges;
	
	/**
	 * Holds the pool vectors chosen by setMode; randomShape walks them in the order they were
	 * added.
	 */
	private static Vector activePools = new Vector();
	/**
	 * Sum of the active pool sizes, fixed when setMode runs; templates added later are not counted
	 * until setMode is called again.
	 */
	static int totalShapes;
	
	private static Random random = new Random();
	
	/**
	 * Filled by initShapes: after one call sharedShapes holds six templates, flatShapes two and
	 * shapes3d three; each further call adds them again.
	 */
	static Vector sharedShapes = new Vector();
	static Vector flatShapes = new Vector();
	static Vector shapes3d = new Vector();
	
	/**
	 * Keeps references to the given arrays without copying them, so pool templates built this way
	 * must not be rotated in place.
	 */
	Block3D(int[][] cells, int[][][] edges) {
		this.cells = cells;
		this.edges = edges;
	}
	
	/* copy block */
	
	Block3D(Block3D clonee) {
		// Deep-copies every cell and both endpoints of every edge, so rotating the copy from
		// randomShape leaves the pool template unchanged; each cell and endpoint must hold three
		// coordinates.
		this.cells = new int[clonee.cells.length][3];
		for(int i=0; i<this.cells.length; i++) {
			System.arraycopy(clonee.cells[i],0,this.cells[i],0,3);
		}
		this.edges = new int[clonee.edges.length][2][3];
		for(int j=0; j<this.edges.length; j++) {
			for(int p=0; p<2; p++) {
				System.arraycopy(clonee.edges[j][p],0,this.edges[j][p],0,3);
			}
		}
	}
	
	/* rotation about X */
	
	public void rotateX(boolean positive) {
		// Maps (x, y, z) to (x, -z, y) when positive and to (x, z, -y) otherwise, so cell {0,1,0}
		// becomes {0,0,1}; tmp keeps the old y because y is overwritten before z is set.
		for(int i=0; i<this.cells.length; i++) {
			int tmp = this.cells[i][1];
			this.cells[i][1] = positive ? -this.cells[i][2]: this.cells[i][2];
			this.cells[i][2] = positive ? tmp : -tmp;
		}
		// Edge endpoints get the same mapping as the cells, keeping the outline aligned with the
		// rotated cells.
		for(int j=0; j<this.edges.length; j++) {
			int tmp = this.edges[j][0][1];
			this.edges[j][0][1] = positive ? -this.edges[j][0][2] : this.edges[j][0][2];
			this.edges[j][0][2] = positive ? tmp : -tmp;
			tmp = this.edges[j][1][1];
			this.edges[j][1][1] = positive ? -this.edges[j][1][2] : this.edges[j][1][2];
			this.edges[j][1][2] = positive ? tmp : -tmp;
		}
	}
	
	/* rotation about Y */
	
	public void rotateY(boolean positive) {
		// Maps (x, y, z) to (z, y, -x) when positive and to (-z, y, x) otherwise; for example
		// {1,0,0} becomes {0,0,-1} with positive true.
		for(int i=0; i<this.cells.length; i++) {
			int tmp = this.cells[i][0];
			this.cells[i][0] = positive ? this.cells[i][2] : -this.cells[i][2];
			this.cells[i][2] = positive ? -tmp : tmp;
		}
		for(int j=0; j<this.edges.length; j++) {
			int tmp = this.edges[j][0][0];
			this.edges[j][0][0] = positive ? this.edges[j][0][2] : -this.edges[j][0][2];
			this.edges[j][0][2] = positive ? -tmp : tmp;
			tmp = this.edges[j][1][0];
			this.edges[j][1][0] = positive ? this.edges[j][1][2] : -this.edges[j][1][2];
			this.edges[j][1][2] = positive ? -tmp : tmp;
		}
	}
	
	/* rotation about Z */
	
	public void rotateZ(boolean positive) {
		// Maps (x, y, z) to (-y, x, z) when positive and to (y, -x, z) otherwise; {1,0,0} becomes
		// {0,1,0} with positive true, and four calls in one direction restore the block.
		for(int i=0; i<this.cells.length; i++) {
			int tmp = this.cells[i][1];
			this.cells[i][1] = positive ? this.cells[i][0] : -this.cells[i][0];
			this.cells[i][0] = positive ? -tmp: tmp;
		}
		for(int j=0; j<this.edges.length; j++) {
			int tmp = this.edges[j][0][1];
			this.edges[j][0][1] = positive ? this.edges[j][0][0] : -this.edges[j][0][0];
			this.edges[j][0][0] = positive ? -tmp : tmp;
			tmp = this.edges[j][1][1];
			this.edges[j][1][1] = positive ? this.edges[j][1][0] : -this.edges[j][1][0];
			this.edges[j][1][0] = positive ? -tmp : tmp;
		}
	}
	
	/* set the active block-pools (2D/3D) based on mode */
	
	public static void setMode(String mode) {
		// Clears the previous selection so repeated calls do not pile up pools; a mode other than
		// the three below leaves no pools and totalShapes at zero.
		activePools.setSize(0);
		if(mode.equals("flat")) {
			activePools.addElement(flatShapes);
			activePools.addElement(sharedShapes);
		}
		else if(mode.equals("3x3")) {
			activePools.addElement(sharedShapes);
			activePools.addElement(shapes3d);
		}
		else if(mode.equals("3d")) {
			activePools.addElement(flatShapes);
			activePools.addElement(sharedShapes);
			activePools.addElement(shapes3d);
		}
		// With pools from one initShapes call this gives 8 for flat, 9 for 3x3 and 11 for 3d.
		totalShapes = 0;
		for(int i=0; i<activePools.size(); i++) {
			totalShapes += ((Vector)activePools.elementAt(i)).size();
		}
	}
	
	/* get random block from the active poolss */
	
	public static Block3D randomShape() {
		try {
			Block3D toReturn = null;
			// Folds a random int into the range 0 to totalShapes-1; if totalShapes is zero the
			// modulo throws ArithmeticException, which the catch turns into a printed stack trace
			// and a null result.
			int selection = random.nextInt();
			if(selection<0) selection = -selection;
			selection %= Block3D.totalShapes;
			// traverse pools
			int p = 0;
			// Subtracts each pool's size until the index fits one pool; in 3d mode with pools of
			// 2, 6 and 3, selection 5 passes the flat pool, becomes 3, and picks the fourth shared
			// template, cells06.
			while(p<activePools.size()) {
				if(selection<((Vector)activePools.elementAt(p)).size()) {
					// Returns a copy, not the template, so callers may rotate the result freely.
					toReturn = new Block3D( (Block3D)( ((Vector)activePools.elementAt(p)).elementAt(selection) ) );
					break;
				}
				selection -= ((Vector)activePools.elementAt(p)).size();
				p++;
			}
			return toReturn;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/* initialize block-pools */
	
	static void initShapes() {
		
		/* flat shapes */
		
		int[][] cells01 = {{0,0,0},{-1,0,0},{0,1,0},{1,1,0}};
		// Flat templates list the outline on one face, the same outline on the other face, then
		// the segments joining matching corners.
		int[][][] edges01 = {
				{{-3,1,-1},{-1,1,-1}},
				{{-1,1,-1},{-1,3,-1}},
				{{-1,3,-1},{3,3,-1}},
				{{3,3,-1},{3,1,-1}},
				{{3,1,-1},{1,1,-1}},
				{{1,1,-1},{1,-1,-1}},
				{{1,-1,-1},{-3,-1,-1}},
				{{-3,-1,-1},{-3,1,-1}},
				{{-3,1,1},{-1,1,1}},
				{{-1,1,1},{-1,3,1}},
				{{-1,3,1},{3,3,1}},
				{{3,3,1},{3,1,1}},
				{{3,1,1},{1,1,1}},
				{{1,1,1},{1,-1,1}},
				{{1,-1,1},{-3,-1,1}},
				{{-3,-1,1},{-3,1,1}},
				{{-3,1,1},{-3,1,-1}},
				{{-1,1,1},{-1,1,-1}},
				{{-1,3,1},{-1,3,-1}},
				{{3,3,1},{3,3,-1}},
				{{3,1,1},{3,1,-1}},
				{{1,1,1},{1,1,-1}},
				{{1,-1,1},{1,-1,-1}},
				{{-3,-1,1},{-3,-1,-1}}
		};
		// Shared templates are active in all three modes.
		Block3D.sharedShapes.addElement(new Block3D(cells01,edges01));
		
		int[][] cells02 = {{-1,0,0},{0,0,0},{1,0,0},{0,1,0}};
		int[][][] edges02 = {
				{{-3,1,1},{-1,1,1}},
				{{-1,1,1},{-1,3,1}},
				{{-1,3,1},{1,3,1}},
				{{1,3,1},{1,1,1}},
				{{1,1,1},{3,1,1}},
				{{3,1,1},{3,-1,1}},
				{{3,-1,1},{-3,-1,1}},
				{{-3,-1,1},{-3,1,1}},
				{{-3,1,-1},{-1,1,-1}},
				{{-1,1,-1},{-1,3,-1}},
				{{-1,3,-1},{1,3,-1}},
				{{1,3,-1},{1,1,-1}},
				{{1,1,-1},{3,1,-1}},
				{{3,1,-1},{3,-1,-1}},
				{{3,-1,-1},{-3,-1,-1}},
				{{-3,-1,-1},{-3,1,-1}},
				{{-3,1,-1},{-3,1,1}},
				{{-1,1,-1},{-1,1,1}},
				{{-1,3,-1},{-1,3,1}},
				{{1,3,-1},{1,3,1}},
				{{1,1,-1},{1,1,1}},
				{{3,1,-1},{3,1,1}},
				{{3,-1,-1},{3,-1,1}},
				{{-3,-1,-1},{-3,-1,1}}
		};
		Block3D.sharedShapes.addElement(new Block3D(cells02,edges02));
	
		int[][] cells03 = {{0,0,0},{1,0,0},{0,1,0}};
		int[][][] edges03 = {
				{{-1,-1,1},{-1,3,1}},
				{{-1,3,1},{1,3,1}},
				{{1,3,1},{1,1,1}},
				{{1,1,1},{3,1,1}},
				{{3,1,1},{3,-1,1}},
				{{3,-1,1},{-1,-1,1}},
				{{-1,-1,-1},{-1,3,-1}},
				{{-1,3,-1},{1,3,-1}},
				{{1,3,-1},{1,1,-1}},
				{{1,1,-1},{3,1,-1}},
				{{3,1,-1},{3,-1,-1}},
				{{3,-1,-1},{-1,-1,-1}},
				{{-1,-1,-1},{-1,-1,1}},
				{{-1,3,-1},{-1,3,1}},
				{{1,3,-1},{1,3,1}},
				{{1,1,-1},{1,1,1}},
				{{3,1,-1},{3,1,1}},
				{{3,-1,-1},{3,-1,1}}
		};
		Block3D.sharedShapes.addElement(new Block3D(cells03,edges03));
		
		int[][] cells04 = {{-1,0,0},{0,0,0},{1,0,0},{2,0,0}};
		int[][][] edges04 = {
				{{-3,1,1},{5,1,1}},
				{{5,1,1},{5,-1,1}},
				{{5,-1,1},{-3,-1,1}},
				{{-3,-1,1},{-3,1,1}},
				{{-3,1,-1},{5,1,-1}},
				{{5,1,-1},{5,-1,-1}},
				{{5,-1,-1},{-3,-1,-1}},
				{{-3,-1,-1},{-3,1,-1}},
				{{-3,1,-1},{-3,1,1}},
				{{5,1,-1},{5,1,1}},
				{{5,-1,-1},{5,-1,1}},
				{{-3,-1,-1},{-3,-1,1}}
		};
		// Goes to flatShapes, so it is offered in flat and 3d modes but not in 3x3 mode.
		Block3D.flatShapes.addElement(new Block3D(cells04,edges04));
		
		int[][] cells05 = {{0,0,0},{1,0,0},{1,1,0},{0,1,0}};
		int[][][] edges05 = {
				{{-1,-1,1},{-1,3,1}},
				{{-1,3,1},{3,3,1}},
				{{3,3,1},{3,-1,1}},
				{{3,-1,1},{-1,-1,1}},
				{{-1,-1,-1},{-1,3,-1}},
				{{-1,3,-1},{3,3,-1}},
				{{3,3,-1},{3,-1,-1}},
				{{3,-1,-1},{-1,-1,-1}},
				{{-1,-1,-1},{-1,-1,1}},
				{{-1,3,-1},{-1,3,1}},
				{{3,3,-1},{3,3,1}},
				{{3,-1,-1},{3,-1,1}}
		};
		Block3D.flatShapes.addElement(new Block3D(cells05,edges05));
		
		int[][] cells06 = {{-1,0,0},{0,0,0},{1,0,0},{1,1,0}};
		int[][][] edges06 = {
				{{-3,1,1},{1,1,1}},
				{{1,1,1},{1,3,1}},
				{{1,3,1},{3,3,1}},
				{{3,3,1},{3,-1,1}},
				{{3,-1,1},{-3,-1,1}},
				{{-3,-1,1},{-3,1,1}},
				{{-3,1,-1},{1,1,-1}},
				{{1,1,-1},{1,3,-1}},
				{{1,3,-1},{3,3,-1}},
				{{3,3,-1},{3,-1,-1}},
				{{3,-1,-1},{-3,-1,-1}},
				{{-3,-1,-1},{-3,1,-1}},
				{{-3,1,-1},{-3,1,1}},
				{{1,1,-1},{1,1,1}},
				{{1,3,-1},{1,3,1}},
				{{3,3,-1},{3,3,1}},
				{{3,-1,-1},{3,-1,1}},
				{{-3,-1,-1},{-3,-1,1}}
		};
		Block3D.sharedShapes.addElement(new Block3D(cells06,edges06));
		
		// One cell sits at z=1, so the outline has faces at z=-1, 1 and 3 and joining segments of
		// different lengths; shapes3d is active in 3x3 and 3d modes only.
		int[][] cells07 = {{0,0,0},{0,1,0},{1,0,0},{1,0,1}};
		int[][][] edges07 = {
				{{-1,-1,-1},{-1,3,-1}},
				{{-1,3,-1},{1,3,-1}},
				{{1,3,-1},{1,1,-1}},
				{{1,1,-1},{3,1,-1}},
				{{3,1,-1},{3,-1,-1}},
				{{3,-1,-1},{-1,-1,-1}},
				{{-1,-1,1},{-1,3,1}},
				{{-1,3,1},{1,3,1}},
				{{1,3,1},{1,-1,1}},
				{{1,-1,1},{-1,-1,1}},
				{{1,1,3},{3,1,3}},
				{{3,1,3},{3,-1,3}},
				{{3,-1,3},{1,-1,3}},
				{{1,-1,3},{1,1,3}},
				{{-1,-1,-1},{-1,-1,1}},
				{{-1,3,-1},{-1,3,1}},
				{{1,3,-1},{1,3,1}},
				{{1,1,-1},{1,1,3}},
				{{3,1,-1},{3,1,3}},
				{{3,-1,-1},{3,-1,3}},
				{{1,-1,1},{1,-1,3}}
		};
		Block3D.shapes3d.addElement(new Block3D(cells07,edges07));
		
		int[][] cells08 = {{0,0,0},{0,1,0},{1,0,0},{0,1,1}};
		int[][][] edges08 = {
				{{-1,-1,-1},{-1,3,-1}},
				{{-1,3,-1},{1,3,-1}},
				{{1,3,-1},{1,1,-1}},
				{{1,1,-1},{3,1,-1}},
				{{3,1,-1},{3,-1,-1}},
				{{3,-1,-1},{-1,-1,-1}},
				{{-1,-1,1},{-1,1,1}},
				{{-1,1,1},{3,1,1}},
				{{3,1,1},{3,-1,1}},
				{{3,-1,1},{-1,-1,1}},
				{{-1,1,3},{-1,3,3}},
				{{-1,3,3},{1,3,3}},
				{{1,3,3},{1,1,3}},
				{{1,1,3},{-1,1,3}},
				{{-1,-1,-1},{-1,-1,1}},
				{{-1,1,1},{-1,1,3}},
				{{-1,3,-1},{-1,3,3}},
				{{1,3,-1},{1,3,3}},
				{{1,1,-1},{1,1,3}},
				{{3,1,-1},{3,1,1}},
				{{3,-1,-1},{3,-1,1}}
		};
		Block3D.shapes3d.addElement(new Block3D(cells08,edges08));
		
		// Two cells only; as a shared template it is offered in every mode.
		int[][] cells09 = {{0,0,0},{1,0,0}};
		int[][][] edges09 = {
				{{-1,-1,-1},{-1,1,-1}},
				{{-1,1,-1},{3,1,-1}},
				{{3,1,-1},{3,-1,-1}},
				{{3,-1,-1},{-1,-1,-1}},
				{{-1,-1,1},{-1,1,1}},
				{{-1,1,1},{3,1,1}},
				{{3,1,1},{3,-1,1}},
				{{3,-1,1},{-1,-1,1}},
				{{-1,-1,1},{-1,-1,-1}},
				{{-1,1,1},{-1,1,-1}},
				{{3,1,1},{3,1,-1}},
				{{3,-1,1},{3,-1,-1}}
		};
		Block3D.sharedShapes.addElement(new Block3D(cells09,edges09));
		
		int[][] cells10 = {{0,0,0},{-1,0,0},{1,0,0}};
		int[][][] edges10 = {
				{{-3,-1,-1},{-3,1,-1}},
				{{-3,1,-1},{3,1,-1}},
				{{3,1,-1},{3,-1,-1}},
				{{3,-1,-1},{-3,-1,-1}},
				{{-3,-1,1},{-3,1,1}},
				{{-3,1,1},{3,1,1}},
				{{3,1,1},{3,-1,1}},
				{{3,-1,1},{-3,-1,1}},
				{{-3,-1,1},{-3,-1,-1}},
				{{-3,1,1},{-3,1,-1}},
				{{3,1,1},{3,1,-1}},
				{{3,-1,1},{3,-1,-1}}
		};
		Block3D.sharedShapes.addElement(new Block3D(cells10,edges10));
		
		// Cells extend one step from the pivot along x, y and z, giving a corner made of four
		// cells.
		int[][] cells11 = {{0,0,0},{1,0,0},{0,1,0},{0,0,1}};
		int[][][] edges11 = {
				{{-1,-1,-1},{-1,3,-1}},
				{{-1,3,-1},{1,3,-1}},
				{{1,3,-1},{1,1,-1}},
				{{1,1,-1},{3,1,-1}},
				{{3,1,-1},{3,-1,-1}},
				{{3,-1,-1},{-1,-1,-1}},
				{{-1,1,1},{-1,3,1}},
				{{-1,3,1},{1,3,1}},
				{{1,3,1},{1,1,1}},
				{{1,1,1},{3,1,1}},
				{{3,1,1},{3,-1,1}},
				{{3,-1,1},{1,-1,1}},
				{{-1,-1,3},{-1,1,3}},
				{{-1,1,3},{1,1,3}},
				{{1,1,3},{1,-1,3}},
				{{1,-1,3},{-1,-1,3}},
				{{-1,-1,-1},{-1,-1,3}},
				{{-1,1,1},{-1,1,3}},
				{{-1,3,-1},{-1,3,1}},
				{{1,3,-1},{1,3,1}},
				{{1,1,-1},{1,1,3}},
				{{3,1,-1},{3,1,1}},
				{{3,-1,-1},{3,-1,1}},
				{{1,-1,1},{1,-1,3}}
		};
		Block3D.shapes3d.addElement(new Block3D(cells11,edges11));

	}
	
}
