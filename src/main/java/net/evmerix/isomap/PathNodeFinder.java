/*
 * Finds the tiles reachable within a step range on a static PathNode grid and rebuilds routes
 * through them. SetNodes must run first. FindPath flood-fills into a shared array, cached by start
 * tile only, and GetBestPath and GetClosestNode read that array. The returned arrays are static
 * and reused, so their contents change on the next call.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.utils.Array;

public class PathNodeFinder {
	private static PathNode[][] _nodes;
	private static int _mapWidth, _mapHeight;
	private static Array<PathNode> _sharedPath = new Array<PathNode>(), _returnPath = new Array<PathNode>();
	private static int _lastFoundX, _lastFoundY;
	
	public static void SetNodes(PathNode[][] nodes)
	{
		_nodes = nodes;
		_mapWidth = _nodes.length;
		_mapHeight = _nodes[0].length;
		_sharedPath.clear();
		// Resetting the last start to -1 stops FindPath from returning a stale set for the new
		// grid.
		_lastFoundX = -1;
		_lastFoundY = -1;
	}
	
	public static void ForceNodesGreen(Array<int[]> locations)
	{
		for (int[] loc : locations)
		{
			if (loc.length > 1 && loc[0] >= 0 && loc[1] >= 0 && loc[0] < _mapWidth && loc[1] < _mapHeight)
			{
				_nodes[loc[0]][loc[1]].ForceGreen = true;
			}
		}
	}

	public static void ClearForceGreen()
	{
		for (int x=0; x<_mapWidth; x++)
		{
			for (int y=0; y<_mapHeight; y++)
			{
				_nodes[x][y].ForceGreen = false;
			}
		}
	}

	// Flood-fills reachable tiles, keeping the highest remaining range per tile as its cost.
	private static void AddNode(int x, int y, int range, PathNode parent)
	{
		if (x>=0 && y >=0 && x < _mapWidth && y < _mapHeight)
		{
			PathNode tile = _nodes[x][y];

			// The start tile has no parent, so it is accepted even when it is unwalkable or
			// occupied.
			if (parent == null || (parent.Walkable && tile.Walkable && !tile.Occupied))
			{
				if (range > 0)
				{
					boolean addnode = false;
					
					if (!_sharedPath.contains(tile, true))
					{
						tile.Cost = range;
						tile.Parent = parent;
						_sharedPath.add(tile);
						addnode = true;
					}
					
					// When a tile is reached again with more range left, it takes the new parent
					// and is expanded again, so every parent chain follows a fewest-step route.
					if (tile.Cost < range)
					{
						tile.Cost = range;
						tile.Parent = parent;
						addnode = true;
					}
					
					if (addnode)
					{
						// With range 3 from (5,5), the start gets cost 3, its neighbours cost 2
						// and the next ring cost 1. Tiles three steps away get range 0 and are not
						// added.
						AddNode(x+1, y, range-1, tile);
						AddNode(x-1, y, range-1, tile);
						AddNode(x, y+1, range-1, tile);
						AddNode(x, y-1, range-1, tile);	
					}
				}
			}
		}
	}
	
	public static void SetNodeOccupied(int x, int y, boolean occupied)
	{
		if (_nodes != null)
		{
			if (x >=0 && y >=0 && x < _nodes.length && y < _nodes[0].length)
			{
				_nodes[x][y].Occupied = occupied;
			}
		}
	}
	
	public static boolean IsNodeOccupied(int x, int y)
	{
		if (_nodes != null)
		{
			if (x >= 0 && y >= 0 && x < _nodes.length && y < _nodes[0].length)
			{					
				return _nodes[x][y].Occupied;
			}
		}
		
		// Off-grid coordinates, or a grid that has not been set, count as occupied.
		return true;
	}
	
	public static Array<PathNode> FindPath(int x, int y, int range)
	{
		if (_lastFoundX == x && _lastFoundY == y) { return _sharedPath; }
		else
		{			
			_lastFoundX = x;
			_lastFoundY = y;
			_sharedPath.clear();
			AddNode(x, y, range, null);
			return _sharedPath;			
		}
	}
	
	public static PathNode GetClosestNode(int x, int y)
	{
		// Neighbours are tried in the order right, left, y-1, then y+1, and the first one inside
		// the reachable set is returned.
		if (x < _nodes.length-1 && _sharedPath.contains(_nodes[x+1][y], true)) { return _nodes[x+1][y]; }
		if (x > 0 && _sharedPath.contains(_nodes[x-1][y], true)) { return _nodes[x-1][y]; }
		if ( y > 0 &&  _sharedPath.contains(_nodes[x][y-1], true)) { return _nodes[x][y-1]; }
		if (y < _nodes[0].length-1 && _sharedPath.contains(_nodes[x][y+1], true)) { return _nodes[x][y+1]; }
		
		return null;
	}
	
	public static Array<PathNode> GetBestPath(int x, int y)
	{
		PathNode tile = null;
		
		for (PathNode t : _sharedPath)
		{
			if (t.X == x && t.Y == y)
			{
				tile = t;
				break;
			}
		}

		_returnPath.clear();
		
		// The walk stops at the start tile, whose parent is null. A target outside the set gives
		// an empty array.
		while (tile != null)
		{
			_returnPath.add(tile);
			tile = tile.Parent;
			
		}

		// Order from start to target and drop the starting tile.
		if (_returnPath.size >0) { _returnPath.reverse(); _returnPath.removeIndex(0); }	
		return _returnPath;
	}
	
	public static boolean ForceGreen(int x, int y)
	{
		if (x >= 0 && y >= 0 && x < _mapWidth && y < _mapHeight)
		{
			return _nodes[x][y].ForceGreen;
		}
		
		return false;
	}
}
