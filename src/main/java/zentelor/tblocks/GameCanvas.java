/*
 * Runs a falling-cube game on a board of stacked layers seen from above in perspective, with the
 * piece sinking one layer per timer tick. A drop timer lowers the piece and calls stepDown, which
 * settles it on collision, clears full layers, ends the game or spawns the next piece, while a
 * level timer shortens the drop period each minute. Key presses move, rotate, drop or pause the
 * piece under the canvas lock. Settled cubes are painted into boardImage and sidePanel only when
 * the board changes, and paint composes those with the status bar and the live piece outline in
 * backBuffer under the same lock.
 */
package zentelor.tblocks;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements CommandListener
{
	TBlocks midlet = TBlocks.getInstance();

	/**
	 * viewLimitX and viewLimitY equal the column and row counts and act, compared against doubled
	 * indexes, as the centre line that decides which side faces drawBoard shows.
	 */
	int columns = midlet.width, rows = midlet.height, layers = midlet.depth, viewLimitX = midlet.width, viewLimitY = midlet.height;
	/**
	 * Indexed [layer][column][row], layer 0 at the bottom; 1 marks a settled cube and 0 an empty
	 * cell.
	 */
	byte[][][] board;
	/**
	 * Screen coordinates of every column boundary (gridX) and row boundary (gridY) on each
	 * horizontal plane, plane 0 being the floor and plane layers the full-size top of the well.
	 */
	int[][] gridX, gridY;
	int sideWidth = 6, cellWidth, cellHeight, pixelWidth, pixelHeight;
	/**
	 * Current piece origin as column, row, layer; the piece's cells are offsets from it.
	 */
	int[] position = new int[3];
	Block3D currentPiece = null, nextPiece;
	boolean gameOver = false;
	int score, boardX, boardY, blockCount, cubeCount;

	/**
	 * Indexed [layer % 6][face][red, green, blue], face 0 for tops and 1 to 4 for side faces.
	 */
	int[][][] palette;
	
	Image boardImage;
	Graphics boardGraphics;
	Image sidePanel;
	Command restartCommand = new Command("Restart", Command.SCREEN, 1);
	Command mainMenuCommand = new Command("Main Menu", Command.SCREEN, 2);
	Command resumeCommand = new Command("Resume", Command.SCREEN, 1);
	StatusBar statusBar;
	Timer dropTimer, levelTimer;
	protected int level = 0;
	/**
	 * Drop period in milliseconds per level: level 0 lowers the piece every 4.5 seconds, level 9
	 * every 50 ms, so level must stay within 0 to 9.
	 */
	protected int[] dropDelays = new int[] { 4500, 4000, 3500, 3000, 2500, 2000, 1500, 1000, 500, 50 };
	boolean paused = false;
	/**
	 * Layer from which the last hard drop started, added to the score multiplier in spawnPiece; -1
	 * means no hard drop.
	 */
	int pendingDrop = -1;
	Image backBuffer;
	Graphics backGraphics;

	/**
	 * One more than the highest layer with a visible top face, which sets how many bars the side
	 * panel shows.
	 */
	int filledLayers;
	/**
	 * Set while a hard drop runs on its own thread; keys and commands are ignored meanwhile.
	 */
	boolean dropping = false;
	
	public GameCanvas()
	{
		backBuffer = Image.createImage(getWidth(), getHeight());
		backGraphics = backBuffer.getGraphics();
		backGraphics.setColor(0,0,0);
		backGraphics.fillRect(0,0,getWidth(),getHeight());
		statusBar = new StatusBar(getWidth(), 13);
		// Example: 6 columns, 4 rows on a 176-pixel-wide canvas take the first branch, pixelWidth
		// = 176 - 6 - 1 = 169 and pixelHeight = 169 * 4 / 6 = 112.
		if (columns > rows)
		{
			// x > y
			pixelWidth = getWidth()-sideWidth-1;
			pixelHeight = pixelWidth*rows/columns;
		}
		else
		{
			// x < y
			pixelHeight = getWidth()-statusBar.height-1;
			pixelWidth = pixelHeight*columns/rows;
		}
		// A third of the board size becomes the floor's projected size in buildGrid.
		cellWidth = pixelWidth/3;
		cellHeight = pixelHeight/3;
		// One pixel larger than the board so lines at coordinate pixelWidth or pixelHeight, the
		// grid's far edges, still land inside the image.
		boardImage = Image.createImage(pixelWidth+1, pixelHeight+1);
		boardGraphics = boardImage.getGraphics();
		// Pieces spawn at layer layers - 1 with cells possibly above it, and drawBoard reads
		// board[y + 1] for the top layer, so these extra layers keep those indexes in range.
		board = new byte[layers+4][columns][rows]; // Add 4 extra levels for runoffs
		palette = midlet.colors;
		// Must run before drawBoard, which reads gridX and gridY through drawGrid.
		buildGrid();
		sidePanel = Image.createImage(sideWidth, getHeight() - statusBar.height);
		drawBoard();
		drawSidePanel();
		// nextPiece must exist before spawnPiece promotes it; currentPiece is still null, so this
		// first spawn adds nothing to score or counters.
		nextPiece = Block3D.randomShape();
		spawnPiece();
		addCommand(midlet.primaryCommand);
		addCommand(midlet.secondaryCommand);
		setCommandListener(this);
		setLevel(0);
		// Raises the level every 60 seconds and stops itself at level 9; ticks that fall during a
		// pause are skipped, not deferred.
		levelTimer = new Timer();
		levelTimer.schedule(new TimerTask()
		{
			public void run()
			{
				if(!paused && !gameOver)
				{
					if(level == 9)
					{
						levelTimer.cancel();
					}
					else
					{
						setLevel(level+1);
					}
				}
			}
		}, 60000, 60000);
		// Centres the board in the space below the status bar and right of the side panel.
		boardY = (statusBar.height + getHeight() - pixelHeight)/2;
		boardX = (sideWidth + getWidth() - pixelWidth)/2;
		repaint();
	}
	
	/**
	 * A java.util.Timer cannot change its period, so the old one is cancelled and a new one
	 * scheduled; the first tick comes one full period after the call.
	 */
	public void setLevel(int level)
	{
		this.level = level;
		if(dropTimer != null)
		{
			dropTimer.cancel();
		}
		dropTimer = new Timer();
		dropTimer.schedule(new TimerTask()
		{
			public void run()
			{
				if(!paused && !gameOver)
				{
					// The piece is lowered before the check; stepDown raises it back and settles
					// it if the new spot collides.
					position[2]--;
					stepDown();
					repaint();
				}
			}
		}, dropDelays[level], dropDelays[level]);
	}
	
	/**
	 * Repeats single steps until stepDown settles the piece and spawns another, seen as
	 * currentPiece no longer being the same object; gameOver sets currentPiece to null, which also
	 * ends the loop. The start layer is kept in pendingDrop for the score.
	 */
	public void hardDrop()
	{
		pendingDrop = position[2];
		Block3D oldPiece = currentPiece;
		while (oldPiece == currentPiece)
		{
			position[2]--;
			stepDown();
		}
	}
	
	/**
	 * Checks the piece at its already lowered position and returns if nothing collides, leaving
	 * the move in place. On collision it raises the piece until it fits, writes it into the board,
	 * removes full layers, then either ends the game or spawns the next piece and checks it at
	 * once through a recursive call that re-enters the monitor.
	 */
	public void stepDown()
	{
		if (gameOver)
		{
			return;
		}

		synchronized (this)
		{
			int i, j, k;
			int[][] cells = currentPiece.cells;

			// Check for collision
			for (i = 0; i < cells.length; i++)
			{
				// A cell collides when below the floor or on a settled cube; cells at or above
				// layer layers sit in the extra layers and never count.
				if (position[2] + cells[i][2] < layers && (position[2] + cells[i][2] < 0
						|| board[position[2] + cells[i][2]][position[0] + cells[i][0]][position[1] + cells[i][1]] == 1))
				{
					// Move block away
					do
					{
						// Each pass raises the piece one layer at the first offending cell and
						// rescans from the start. Example: a cell with offset 0 lowered to layer
						// -1 is raised to layer 0 and settles there.
						for (j = 0; j < cells.length; j++)
						{
							if (position[2] + cells[j][2] < 0
									|| board[position[2] + cells[j][2]][position[0] + cells[j][0]][position[1] + cells[j][1]] == 1)
							{
								position[2]++;
								break;
							}
						}
					}
					while (j != cells.length);
					placePiece(); // set these blocks as solid

					// Check for finished layers
					for (j = 0; j < layers; j++)
					{
						// Check if gap is in layer
						for (i = 0; i < columns; i++)
						{
							for (k = 0; k < rows; k++)
							{
								if (board[j][i][k] == 0)
								{
									break;
								}
							}
							// A row loop that stopped early found an empty cell, so this layer is
							// not full; i reaches columns only when every cell is 1.
							if (k < rows)
							{
								break;
							}
						}
						if (i == columns)
						{
							// Layer full, shift layers down
							for (k = j + 1; k < layers; k++)
							{
								// Layers move by array reference; only layers below layers shift,
								// the extra layers above stay as they are.
								board[k - 1] = board[k];
							}
							// The top playable layer needs a fresh array, since after the shift it
							// would share one with the layer below.
							board[layers - 1] = new byte[columns][rows];
							// The same index now holds the layer that was above it, which may be
							// full too.
							j--;
							drawBoard();
							drawSidePanel();
						}
					}

					// Check for overflowing blocks
					for (i = 0; i < cells.length; i++)
					{
						// Any cube settled at or above layer layers ends the game before a new
						// piece spawns.
						if (position[2] + cells[i][2] >= layers)
						{
							gameOver();
							return;
						}
					}
					spawnPiece();
					// The new piece starts at layer layers - 1 and is checked without waiting for
					// a tick, so one that already collides settles at once.
					stepDown();

					// cells still refers to the settled piece, so the scan must not go on.
					break;
				}
			}
		}
	}

	/**
	 * Stops both timers, clears currentPiece so paint drops the outline and hardDrop's loop ends,
	 * and records a high score for the three setups that have a table.
	 */
	public void gameOver()
	{
		drawBoard();
		drawSidePanel();
		boardGraphics.setColor(255, 0, 0);
		boardGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		if (dropTimer != null)
		{
			dropTimer.cancel();
		}
		if (levelTimer != null)
		{
			levelTimer.cancel();
		}
		gameOver = true;
		currentPiece = null;
		int i = -1;
		// Table 0 is a 5 by 5 by 10 board with flat blocks, 1 the same board with 3d blocks, 2 a 3
		// by 3 by 8 board with the 3x3 set; any other setup keeps -1 and records nothing.
		if (columns == 5 && rows == 5 && layers == 10 && midlet.blockset.equals("flat"))
		{
			i = 0;
		}
		if (columns == 5 && rows == 5 && layers == 10 && midlet.blockset.equals("3d"))
		{
			i = 1;
		}
		if (columns == 3 && rows == 3 && layers == 8 && midlet.blockset.equals("3x3"))
		{
			i = 2;
		}
		if (i != -1)
		{
			int j;
			// Tables rank highest first: each of the first three entries beaten by score moves
			// down one slot, so rows need a fourth slot. Example: scores 50, 30, 10 and score 40
			// move 10 to slot 3 and 30 to slot 2, stop at 50 with j = 0, and 40 goes in slot 1.
			for (j = 2; j >= 0; j--)
			{
				if (score > midlet.scores[i][j])
				{
					midlet.scores[i][j + 1] = midlet.scores[i][j];
					midlet.names[i][j + 1] = midlet.names[i][j];
				}
				else
				{
					break;
				}
			}
			// j stays 2 when the third entry is not beaten, so nothing is recorded; it ends at -1
			// when all three are beaten.
			if (j < 2)
			{
				midlet.scores[i][j + 1] = score;
				final PlayerNameBox nameBox = new PlayerNameBox(i, j + 1, this);
				// stepDown holds the lock that paint needs: show the name box from the display's thread
				Display.getDisplay(midlet).callSerially(new Runnable()
				{
					public void run()
					{
						serviceRepaints();
						Display.getDisplay(midlet).setCurrent(nameBox);
					}
				});
			}
		}
		addCommand(restartCommand);
		addCommand(mainMenuCommand);
		removeCommand(midlet.primaryCommand);
		removeCommand(midlet.secondaryCommand);
		repaint();
	}

	/**
	 * Every cell index must be at or above layer 0 here, which the raising loop in stepDown
	 * ensures before calling.
	 */
	public void placePiece()
	{
		int[][] cells = currentPiece.cells;
		for (int i = 0; i < cells.length; i++)
		{
			board[position[2] + cells[i][2]][position[0] + cells[i][0]][position[1] + cells[i][1]] = 1;
		}
		drawBoard();
		drawSidePanel();
	}

	/**
	 * Pushes the piece one column or row at a time until every cell lies within columns and rows,
	 * fixing the first offending cell each pass; the layer is left alone.
	 */
	public void clampPosition()
	{
		if (currentPiece == null)
		{
			return;
		}
		int i;
		int[][] cells = currentPiece.cells;
		do
		{
			for (i = 0; i < cells.length; i++)
			{
				if (position[0] + cells[i][0] < 0)
				{
					position[0]++;
					break;
				}
				if (position[1] + cells[i][1] < 0)
				{
					position[1]++;
					break;
				}
				if (position[0] + cells[i][0] >= columns)
				{
					position[0]--;
					break;
				}
				if (position[1] + cells[i][1] >= rows)
				{
					position[1]--;
					break;
				}
			}
		}
		while (i != cells.length);
		repaint();
	}

	/**
	 * Score per settled piece is (level + 1 + pendingDrop) times its cube count: at level 2 a
	 * four-cube piece hard dropped from layer 7 earns (2 + 1 + 7) * 4 = 40, without a hard drop (2
	 * + 1 + 0) * 4 = 12.
	 */
	public void spawnPiece()
	{
		if (pendingDrop == -1)
		{
			pendingDrop = 0;
		}
		if (currentPiece != null)
		{
			score += (level + 1 + pendingDrop) * currentPiece.cells.length;
			blockCount++;
			cubeCount += currentPiece.cells.length;
		}
		pendingDrop = -1;
		currentPiece = nextPiece;
		nextPiece = Block3D.randomShape();
		position[2] = layers - 1;
		// With 5 columns and 5 rows the piece starts at column 2, row 2.
		position[0] = (columns - 1) / 2;
		position[1] = rows / 2;
	}

	public void paint(Graphics graphics)
	{
		// The lock keeps the board images from being shown while stepDown or drawBoard is
		// rewriting them.
		synchronized (this)
		{
			// Draw status bar
			backGraphics.setClip(0, 0, getWidth(), getHeight());
			statusBar.draw(backGraphics, this);
			backGraphics.drawImage(sidePanel, 0, statusBar.height, Graphics.LEFT | Graphics.TOP);
			// The board clip also keeps the piece outline, whose planes above the top extend past
			// the grid, inside the board area.
			backGraphics.setClip(boardX, boardY, pixelWidth + 1, pixelHeight + 1);
			backGraphics.drawImage(boardImage, boardX, boardY, Graphics.LEFT | Graphics.TOP);
	
			// Draw outline of current piece
			if (!paused && currentPiece != null)
			{
				drawPieceOutline(backGraphics);
			}
	
			// Paused text
			if (paused || gameOver)
			{
				backGraphics.setClip(0, 0, getWidth(), getHeight());
				backGraphics.setColor(200, 200, 200);
				backGraphics.fillRect(0, pixelHeight / 2 - 20, getWidth(), 55);
				backGraphics.setColor(0, 0, 0);
				backGraphics.drawString("Score: " + score, pixelWidth / 2, pixelHeight / 2 - 15, Graphics.HCENTER | Graphics.TOP);
				backGraphics.drawString("Total Blocks: " + blockCount, pixelWidth / 2, pixelHeight / 2, Graphics.HCENTER | Graphics.TOP);
				backGraphics.drawString("Total Cubes: " + cubeCount, pixelWidth / 2, pixelHeight / 2 + 15, Graphics.HCENTER | Graphics.TOP);
			}
			
			graphics.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Painter's order: layers go from the floor up, so higher, nearer layers cover deeper ones,
	 * and within a layer side faces come before tops.
	 */
	public void drawBoard()
	{
		synchronized (this)
		{
			int j;
			boolean extra;
			drawGrid(boardGraphics);
			for (int y = 0; y < layers; y++)
			{
				extra = false;
				for (int x = 0; x < columns; x++)
				{
					for (int z = 0; z < rows; z++)
					{
						if (board[y][x][z] == 1)
						{
							// Check if sides need drawing
							for (j = x - 1; j < x + 2; j += 2)
							{
								if (j >= 0 && j < columns)
								{
									if (board[y][j][z] != 1)
									{
										// Faces are drawn only toward the centre of view. With 5
										// columns a cube in column 3 shows its left face (6 > 5),
										// one in column 1 shows its right face at boundary 2 (4 <
										// 5), and column 2 shows neither.
										if (j < x && (x << 1) > viewLimitX)
										{
											fillXFace(y, x, z, palette[y % 6][1]);
										}
										if (j > x && (j << 1) < viewLimitX)
										{
											fillXFace(y, j, z, palette[y % 6][3]);
										}
									}
								}
							}
							for (j = z - 1; j < z + 2; j += 2)
							{
								if (j >= 0 && j < rows)
								{
									if (board[y][x][j] != 1)
									{
										// Same rule along rows, using gridY and palette faces 2
										// and 4.
										if (j < z && (z << 1) > viewLimitY)
										{
											drawSideFace(y, x, z, palette[y % 6][2]);
										}
										if (j > z && (j << 1) < viewLimitY)
										{
											drawSideFace(y, x, j, palette[y % 6][4]);
										}
									}
								}
							}
						}
					}
				}

				// Draw top faces
				for (int x = 0; x < columns; x++)
				{
					for (int z = 0; z < rows; z++)
					{
						// A top face shows only when the cell above is empty.
						if (board[y][x][z] == 1 && board[y + 1][x][z] == 0)
						{
							drawCube(boardGraphics, y, x, z);
							extra = true;
						}
					}
				}

				// Increase filled layers if needed
				if (extra)
				{
					filledLayers = y + 1;
				}

			}
		}
	}

	/**
	 * Draws a frame open at the top and one bar per filled layer from the bottom; a 186-pixel
	 * panel with 10 layers gives (186 - 6) / 10 = 18 pixels per bar.
	 */
	public void drawSidePanel()
	{
		Graphics graphics = sidePanel.getGraphics();
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
		graphics.setColor(150, 150, 150);
		graphics.drawLine(1, 1, 1, graphics.getClipHeight() - 2);
		graphics.drawLine(1, graphics.getClipHeight() - 2, graphics.getClipWidth() - 2, graphics.getClipHeight() - 2);
		graphics.drawLine(graphics.getClipWidth() - 2, graphics.getClipHeight() - 2, graphics.getClipWidth() - 2, 1);
		int layerHeight = (graphics.getClipHeight() - 6) / layers, y = layerHeight;
		for (int i = 0; i < filledLayers; i++)
		{
			graphics.setColor(palette[i % 6][1][0], palette[i % 6][1][1], palette[i % 6][1][2]);
			graphics.fillRect(2, graphics.getClipHeight() - 3 - y, graphics.getClipWidth() - 4, layerHeight);
			y += layerHeight;
		}
	}

	public void drawCube(Graphics g, int layer, int column, int row)
	{
		// The color comes from the cube's own layer, then the index moves to plane layer + 1,
		// where its top face lies.
		g.setColor(palette[layer % 6][0][0], palette[layer % 6][0][1], palette[layer % 6][0][2]);
		layer++;
		g.fillRect(gridX[layer][column], gridY[layer][row], gridX[layer][column + 1] - gridX[layer][column], gridY[layer][row + 1] - gridY[layer][row]);
	}

	// Draw x-axis and z-axis lines for the entire board
	public void drawGrid(Graphics graphics)
	{
		int i;
		graphics.setColor(0);
		// The top plane spans the whole image, so this fill clears the board before the floor
		// lines, wall lines and each higher plane's outline are drawn.
		graphics.fillRect(gridX[layers][0], gridY[layers][0], gridX[layers][columns] - gridX[layers][0], gridY[layers][rows] - gridY[layers][0]);

		graphics.setColor(100, 100, 100);
		for (i = 0; i <= columns; i++)
		{
			graphics.drawLine(gridX[0][i], gridY[0][0], gridX[0][i], gridY[0][rows]);
			graphics.drawLine(gridX[0][i], gridY[0][0], gridX[layers][i], gridY[layers][0]);
			graphics.drawLine(gridX[0][i], gridY[0][rows], gridX[layers][i], gridY[layers][rows]);
		}
		for (i = 0; i <= rows; i++)
		{
			graphics.drawLine(gridX[0][0], gridY[0][i], gridX[0][columns], gridY[0][i]);
			graphics.drawLine(gridX[0][0], gridY[0][i], gridX[layers][0], gridY[layers][i]);
			graphics.drawLine(gridX[0][columns], gridY[0][i], gridX[layers][columns], gridY[layers][i]);
		}
		for (i = 1; i <= layers; i++)
		{
			graphics.drawLine(gridX[i][0], gridY[i][0], gridX[i][0], gridY[i][rows]);
			graphics.drawLine(gridX[i][0], gridY[i][rows], gridX[i][columns], gridY[i][rows]);
			graphics.drawLine(gridX[i][columns], gridY[i][rows], gridX[i][columns], gridY[i][0]);
			graphics.drawLine(gridX[i][columns], gridY[i][0], gridX[i][0], gridY[i][0]);
		}
	}

	// Fills in a face on the x axis
	public void fillXFace(int layer, int column, int row, int[] color)
	{
		boardGraphics.setColor(color[0], color[1], color[2]);
		int a, b;
		// Orders the planes so the scan runs from smaller to larger screen x, interpolating the
		// face's top and bottom edge for each x. When both planes share an x the loop body never
		// runs, so the divisor is never zero.
		boolean xGreater = gridX[layer][column] < gridX[layer + 1][column];
		if (xGreater)
		{
			a = layer;
			b = a + 1;
		}
		else
		{
			b = layer;
			a = b + 1;
		}
		for (int x = gridX[a][column]; x < gridX[b][column]; x++)
		{
			boardGraphics.drawLine(x, gridY[a][row] + (gridY[b][row] - gridY[a][row]) * (x - gridX[a][column]) / (gridX[b][column] - gridX[a][column]), x, gridY[a][row + 1]
					+ (gridY[b][row + 1] - gridY[a][row + 1]) * (x - gridX[a][column]) / (gridX[b][column] - gridX[a][column]));
		}
	}

	// Fills in a face on the z axis
	public void drawSideFace(int layer, int column, int row, int[] color)
	{
		boardGraphics.setColor(color[0], color[1], color[2]);
		int a, b;
		// Same scan with x and y swapped: pixel rows between the planes' y values, filled from the
		// column edge to the column + 1 edge.
		boolean yGreater = gridY[layer][row] < gridY[layer + 1][row];
		if (yGreater)
		{
			a = layer;
			b = a + 1;
		}
		else
		{
			b = layer;
			a = b + 1;
		}
		for (int y = gridY[a][row]; y < gridY[b][row]; y++)
		{
			boardGraphics.drawLine(gridX[a][column] + (gridX[b][column] - gridX[a][column]) * (y - gridY[a][row]) / (gridY[b][row] - gridY[a][row]), y, gridX[a][column + 1]
					+ (gridX[b][column + 1] - gridX[a][column + 1]) * (y - gridY[a][row]) / (gridY[b][row] - gridY[a][row]), y);
		}
	}

	// Draw the outline of the current piece at its current position
	public void drawPieceOutline(Graphics g)
	{
		g.setColor(255, 255, 255);
		for (int i = 0; i < currentPiece.edges.length; i++)
		{
			int[] points[] = currentPiece.edges[i];
			// Endpoints are half-cell offsets: (2 * p + 1 + e) >> 1 gives a boundary index, the
			// shift covering the whole sum since + binds tighter. With position[0] = 2, e = -1
			// gives boundary 2 and e = 1 gives 3; on layers, boundary n is plane n.
			g.drawLine(boardX + gridX[position[2] * 2 + 1 + points[0][2] >> 1][position[0] * 2 + 1 + points[0][0] >> 1],
					gridY[position[2] * 2 + 1 + points[0][2] >> 1][position[1] * 2 + 1 + points[0][1] >> 1] + boardY,
					boardX + gridX[position[2] * 2 + 1 + points[1][2] >> 1][position[0] * 2 + 1 + points[1][0] >> 1],
					gridY[position[2] * 2 + 1 + points[1][2] >> 1][position[1] * 2 + 1 + points[1][1] >> 1] + boardY);
		}
	}

	// Builds a matrix of points for use in 3D projection
	/**
	 * The Build Grid method generates a matrix of 3d coordinates to get a 3d
	 * representation on a 2d surface.
	 *
	 */
	public void buildGrid()
	{
		// Plane i is inset by a quadratic in j = layers - i, zero at the top and about (pixelWidth
		// - cellWidth) / 2 at the floor. Example: pixelWidth 120, cellWidth 40, 10 layers give
		// factors 6240 and -224, a floor inset of (-22400 + 62400) / 1000 = 40 and 25 at j = 5;
		// planes above the top get negative insets.
		gridX = new int[layers + 4][columns + 1];
		gridY = new int[layers + 4][rows + 1];
		int xLinearFactor = 1560 * (pixelWidth - cellWidth) / 2 / (layers);
		int yLinearFactor = 1560 * (pixelHeight - cellHeight) / 2 / (layers);
		int xSquareFactor = -560 * (pixelWidth - cellWidth) / 2 / (layers) / (layers);
		int ySquareFactor = -560 * (pixelHeight - cellHeight) / 2 / (layers) / (layers);
		for (int i = 0; i < layers + 4; i++)
		{
			int j = layers - i;
			int widthOffset = (xSquareFactor * j * j + xLinearFactor * j) / 1000;
			int heightOffset = (ySquareFactor * j * j + yLinearFactor * j) / 1000;
			// Left-half boundaries are spaced evenly between the insets and mirrored, keeping each
			// plane symmetric.
			for (int k = 0; k <= columns / 2; k++)
			{
				gridX[i][k] = widthOffset + k * (pixelWidth - 2 * widthOffset) / (columns);
				gridX[i][columns - k] = pixelWidth - gridX[i][k];
			}
			for (int l = 0; l <= rows / 2; l++)
			{
				gridY[i][l] = heightOffset + l * (pixelHeight - 2 * heightOffset) / (rows);
				gridY[i][rows - l] = pixelHeight - gridY[i][l];
			}
		}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if(dropping)
		{
			return;
		}
		// Drop and exit become their keys through keyReleased, so they obey the same pause and
		// game-over rules.
		if (command.getCommandType() == Command.BACK || command == mainMenuCommand)
		{
			midlet.startApp();
		}
		else if (command == TBlocks.dropCommand)
		{
			keyReleased(midlet.dropKey);
		}
		else if (command == TBlocks.exitCommand)
		{
			keyReleased(midlet.pauseKey);
		}
		else if (command == restartCommand)
		{
			// Restart is added only by gameOver, which has already cancelled this canvas's timers.
			midlet.gameScreen = null;
			System.gc();
			Display.getDisplay(midlet).setCurrent(midlet.gameScreen = new GameCanvas());
		}
		else if(command == resumeCommand)
		{
			removeCommand(mainMenuCommand);
			removeCommand(resumeCommand);
			paused = false;
			repaint();
			addCommand(midlet.primaryCommand);
			addCommand(midlet.secondaryCommand);
		}
	}

	/**
	 * While paused every key is ignored; only the pause key pauses, and Resume returns through
	 * commandAction.
	 */
	protected synchronized void keyReleased(int keyCode)
	{
		if (gameOver || dropping)
		{
			return;
		}
		int keyAction = getGameAction(keyCode);
		if (keyCode == midlet.pauseKey && !paused)
		{
			paused = true;
			removeCommand(midlet.primaryCommand);
			removeCommand(midlet.secondaryCommand);
			repaint();
			addCommand(resumeCommand);
			addCommand(mainMenuCommand);
			return;
		}
		else if (paused)
		{
			return;
		}
		// Digits 2, 4, 6 and 8 keep their own actions even where getGameAction reports them as
		// directions; other direction keys become the digit for that move.
		if (keyCode != KEY_NUM4 && keyCode != KEY_NUM2 && keyCode != KEY_NUM6 && keyCode != KEY_NUM8)
		{
			switch (keyAction)
			{
				case UP:
					keyCode = KEY_NUM8;
					break;
				case LEFT:
					keyCode = KEY_NUM7;
					break;
				case RIGHT:
					keyCode = KEY_NUM9;
					break;
				case DOWN:
					keyCode = KEY_NUM0;
					break;
			}
		}
		// Kept so a move or rotation into settled cubes can be undone.
		int oldX = position[0], oldY = position[1];
		Block3D oldPiece = new Block3D(currentPiece);
		switch (keyCode)
		{
			case KEY_NUM0:
				position[1]++;
				break;
			case KEY_NUM1:
				currentPiece.rotateX(true);
				break;
			case KEY_NUM2:
				currentPiece.rotateY(true);
				break;
			case KEY_NUM3:
				currentPiece.rotateZ(true);
				break;
			case KEY_NUM4:
				currentPiece.rotateX(false);
				break;
			case KEY_NUM5:
				currentPiece.rotateY(false);
				break;
			case KEY_NUM6:
				currentPiece.rotateZ(false);
				break;
			case KEY_NUM7:
				position[0]--;
				break;
			case KEY_NUM8:
				position[1]--;
				break;
			case KEY_NUM9:
				position[0]++;
				break;
		}
	
		if (keyCode == midlet.dropKey)
		{
			// The drop loops through many steps on its own thread; dropping blocks other input
			// until it ends.
			new Thread()
			{
				public void run()
				{
					dropping = true;
					hardDrop();
					clampPosition();
					dropping = false;
				}
			}.start();
		}
		else
		{
	 		clampPosition();
			for (int i = 0; i < currentPiece.cells.length; i++)
			{
				int[] cell = currentPiece.cells[i];
				// Cells below the floor are skipped, as indexing them would fail; only overlap
				// with settled cubes undoes the move.
				if (position[2] + cell[2] >= 0 && board[position[2] + cell[2]][position[0] + cell[0]][position[1] + cell[1]] == 1)
				{
					// Settled cubes are in the way: take the move back
					currentPiece = oldPiece;
					position[0] = oldX;
					position[1] = oldY;
					break;
				}
			}
		}
	}
}
