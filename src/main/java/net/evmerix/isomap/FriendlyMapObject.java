/*
 * An NPC on the adventure map that runs a scripted list of NpcCommand entries when the player
 * interacts. Whether it is shown and blocks its tile depends on requireId checked against
 * LocalData.ProgressIds. UpdateInteraction drives everything: while not activated it shows the
 * interact button or auto-activates, and once activated it calls ProcessCommands each frame, which
 * starts one command at a time and waits while _processing is true. FinishedWalking,
 * ReturnedFromBattle, the textbox and the wait timer clear _processing so the script can continue.
 */
package net.evmerix.isomap;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import net.evmerix.base.LocalData;
import net.evmerix.base.Resources;
import net.evmerix.data.DataFactory;
import net.evmerix.data.MapObjectData;
import net.evmerix.data.NpcCommand;
import net.evmerix.data.NpcData;
import net.evmerix.data.SpriteData;
import net.evmerix.parse.UserInfoService;
import net.evmerix.ui.UserInterface;
import net.evmerix.ui.window.UIWindowAnchorWorldMapButton;
import net.evmerix.ui.window.UIWindowQuestRequirementPopup;
import net.evmerix.ui.window.UIWindowTextbox;

public class FriendlyMapObject extends MovingMapObject
{
	private NpcData _npcData;
	private boolean _activated;
	/**
	 * Whether the requireId conditions currently hold; Render and Update do nothing while it is
	 * false.
	 */
	private boolean _active;
	/**
	 * True while the current command is still running; ProcessCommands starts nothing new until it
	 * is false.
	 */
	private boolean _processing;
	private String _currentCommand;
	private Array<NpcCommand> _commands;
	/**
	 * Index of the next command to start; it is not advanced after an expiring command, because
	 * removing that command shifts the next one into this index.
	 */
	private int _currentCommandIndex;
	private boolean _finished;
	/**
	 * Millisecond deadline set by a wait command; 0 means no wait is pending.
	 */
	private long _waitFinishedTime;
	
	public FriendlyMapObject(SpriteData spriteData)
	{
		super(spriteData);
		_commands = new Array<NpcCommand>();
		_walkFront = new int[1];
		_walkBack = new int[1];
		_standFront = new int[1];
		_standBack = new int[1];
		_moveSpeed = 2f;
		_currentCommand = "";
		_active = true;
	}
	
	public FriendlyMapObject(NpcData npc)
	{
		super(DataFactory.GetSprite(npc.sprite));
		_walkFront = new int[1];
		_walkBack = new int[1];
		_standFront = new int[1];
		_standBack = new int[1];
		_active = true;
		_moveSpeed = 2f;
		_currentCommand = "";
		_touchCheckDistance = npc.touchDistance;
		_commands = new Array<NpcCommand>();
		PopulateNpcData(npc);

		// The NPC is placed only when both x and y are given.
		if (npc.coordinate != null && npc.coordinate.length > 1)
		{
			SetOnLocation(npc.coordinate[0], npc.coordinate[1], true);
		}
	}
	
	@Override
	public void Render() 
	{
		if (_active)
		{
			super.Render();
		}
	}
	
	@Override
	public void Update() 
	{
		if (_active)
		{
			super.Update();
		}
	}
	
	@Override
	public void UserInfoPopulated() 
	{
		if (_npcData != null)
		{
			CheckRequireIds();
		}
	}
	
	@Override
	protected void FinishedWalking()
	{
		_processing = false;
		// Re-occupies the tile where the walk ended and tells the map to recompute paths around
		// it; StartedWalking frees the starting tile.
		PathNodeFinder.SetNodeOccupied(MathUtils.floor(_gamePosition.x),
				MathUtils.floor(_gamePosition.y), true);
		IsometricMap.PathChanged();
	}
	
	@Override
	protected void StartedWalking()
	{
		PathNodeFinder.SetNodeOccupied(MathUtils.floor(_gamePosition.x), 
				MathUtils.floor(_gamePosition.y), 
				false);
	}

	@Override
	public void InteractButtonPressed() 
	{
		// Ignored while a script is already running, so pressing again does not restart it from
		// the first command.
		if (_activated == false)
		{
			_activated = true;
			_currentCommandIndex = 0;
		}
	}
	
	private void PopulateNpcData(NpcData npcData)
	{
		_npcData = npcData;
		
		if (_npcData.animationSpeed > 0)
		{
			SetAnimationSpeed(_npcData.animationSpeed);
		}
		
		if (_npcData.defaultAnimation != null && _npcData.defaultAnimation.length > 0)
		{
			SetAnimation(_npcData.defaultAnimation);
		}
		
		if (_npcData.mirrored)
		{
			SetFlipHorizontal(true);
		}
		
		if (_npcData.npcCommands != null)
		{
			_commands.clear();
			_commands.addAll(_npcData.npcCommands);
		}
		
		CheckRequireIds();
		
		// Blocks the tile only when the NPC is active and obstruct is set, and this requires
		// coordinate to hold at least two values.
		if (_active && _npcData.obstruct)
		{
			PathNodeFinder.SetNodeOccupied(_npcData.coordinate[0], _npcData.coordinate[1], true);
		}
	}
	
	/**
	 * Recomputes _active from requireId, a comma-separated list in which plain ids must be in
	 * ProgressIds and ids prefixed with ! must not be; "a,!b" is active only when a is present and
	 * b absent. Any failing key makes it inactive, and a null or empty list leaves it active.
	 */
	private void CheckRequireIds()
	{
		_active = true;
		
		if (_npcData.requireId != null && _npcData.requireId.length() > 0)
		{
			String[] splitKeys = _npcData.requireId.split(",");
			
			for (String key : splitKeys)
			{
				if (key.startsWith("!"))
				{
					String id = key.replace("!", "");
					
					if (LocalData.ProgressIds.contains(id, false))
					{
						_active = false;
					}
				}
				else 
				{
					if (LocalData.ProgressIds.contains(key, false) == false)
					{
						_active = false;
					}
				}
			}
		}
	}
	
	@Override
	public void Populate(MapObjectData mapObjectData) 
	{
		super.Populate(mapObjectData);
		
		// _netId selects the entry in Npcs. An unknown id keeps the data from construction.
		if (_netId != null && NpcData.Npcs.containsKey(_netId))
		{
			_npcData = NpcData.Npcs.get(_netId);
			PopulateNpcData(_npcData);
		}
	}
	
	@Override
	public void RefreshState() 
	{
		if (_npcData != null)
		{
			// Comparing the state before and after the re-check means an obstructing NPC occupies
			// its tile only when it becomes active and frees it only when it becomes inactive.
			if (_active == false)
			{
				CheckRequireIds();
				
				if (_active && _npcData.obstruct)
				{
					PathNodeFinder.SetNodeOccupied(_npcData.coordinate[0], _npcData.coordinate[1], true);
				}
			}
			else
			{
				CheckRequireIds();
				
				if (_active == false && _npcData.obstruct)
				{
					PathNodeFinder.SetNodeOccupied(_npcData.coordinate[0], _npcData.coordinate[1], false);
				}
			}
		}
	}
	
	/**
	 * Starts at most one command per call, and only when none is running. Commands marked expires
	 * are removed from the list after they run, so they are not repeated on a later activation;
	 * other commands advance the index. Once the index passes the end, _finished is set. Command
	 * names that match no case are skipped.
	 */
	private void ProcessCommands()
	{
		if (_currentCommandIndex < _commands.size)
		{
			if (_processing == false)
			{
				NpcCommand command = _commands.get(_currentCommandIndex);
				_currentCommand = command.command.toLowerCase();

				if (_currentCommand.equals("disableplayer"))
				{
					AdventureMap.DisablePlayer();
					AdventureMap.GetPlayer().WaitForTouchUp();
					AdventureMap.GetPlayer().Stop();
					AdventureMap.GetPlayer().RefreshPath();
				}
				else if (_currentCommand.equals("enableplayer"))
				{
					AdventureMap.EnablePlayer();
				}
				else if (_currentCommand.equals("focusonme"))
				{
					ProcessFocusCommand(this);
				}
				else if (_currentCommand.equals("jump"))
				{
					ProcessJump(command);
				}
				else if (_currentCommand.equals("walk"))
				{
					ProcessWalkCommand(command);
				}
				else if (_currentCommand.equals("face"))
				{
					ProcessFaceCommand(command);
				}
				else if (_currentCommand.equals("playsound"))
				{
					ProcessPlaySoundCommand(command);
				}
				else if (_currentCommand.equals("say"))
				{
					ProcessSayCommand(command);
				}
				else if (_currentCommand.equals("showquest"))
				{
					UserInterface.QueueItem(new UIWindowQuestRequirementPopup(_npcData));
				}
				else if (_currentCommand.equals("submitid"))
				{
					UserInfoService.SubmitUserProgressId(command.stringValue);
					AdventureMap.ProgressIdSubmitted();
				}
				else if (_currentCommand.equals("wait"))
				{
					ProcessWaitCommand(command);
				}
				else if (_currentCommand.equals("setanim"))
				{
					ProcessSetAnimationCommand(command);
				}
				else if (_currentCommand.equals("showtutorial"))
				{
					ProcessShowTutorialCommand(command);
				}
				else if (_currentCommand.equals("startbattle"))
				{
					ProcessStartBattleCommand(command);
				}
				
				if (command.expires)
				{
					_commands.removeIndex(_currentCommandIndex);
				}
				else
				{
					_currentCommandIndex++;
				}
			}
		}
		else
		{
			_finished = true;
		}
	}
	
	private void ProcessShowTutorialCommand(NpcCommand command)
	{
		if (command.stringValue != null)
		{
			if (command.stringValue.equals("map"))
			{
				UIWindowAnchorWorldMapButton.EnableFromTutorial();
			}
		}
	}
	
	private void ProcessSetAnimationCommand(NpcCommand command)
	{
		if (command.stringValue != null)
		{
			// stringValue is a comma list of frame numbers such as "0,1,2"; entries that fail
			// IsNumeric stay 0 in the array and are not dropped.
			String[] frames = command.stringValue.split(",");
			int[] anim = new int[frames.length];
			
			for (int z=0; z < frames.length; z++)
			{
				if (LocalData.IsNumeric(frames[z]))
				{
					anim[z] = Integer.parseInt(frames[z]);
				}
			}
			
			SetAnimation(anim);
		}
	}
	
	private void ProcessWaitCommand(NpcCommand command)
	{
		// numValue is in seconds, so 1.5 sets a deadline 1500 ms from now.
		long ms = (long) (command.numValue * 1000f);
		_waitFinishedTime = TimeUtils.millis() + ms;
		_processing = true;
	}
	
	private void ProcessPlaySoundCommand(NpcCommand command)
	{
		Resources.PlaySound(command.stringValue);
	}
	
	private void ProcessJump(NpcCommand command)
	{
		// A numValue of zero or less falls back to 3.
		Jump(command.numValue > 0 ? command.numValue : 3f);
	}
	
	private void ProcessFaceCommand(NpcCommand command)
	{
		// numValue selects the direction: 0 up-left, 1 down-right, 2 up-right, anything else
		// down-left.
		if (command.numValue == 0)
		{
			FaceUpLeft();
		}
		else if (command.numValue == 1)
		{
			FaceDownRight();
		}
		else if (command.numValue == 2)
		{
			FaceUpRight();
		}
		else
		{
			FaceDownLeft();
		}
	}
	
	private void ProcessWalkCommand(NpcCommand command)
	{
		_processing = true;
		_currentPath.clear();
		
		if (command.stringValue != null)
		{
			// A positive numValue sets the move speed, and that speed stays after the walk ends.
			if (command.numValue > 0)
			{
				_moveSpeed = command.numValue;
			}
			
			// The walk string is made of pairs, each a direction letter and one digit. Starting
			// from the current tile, "r2u1" adds nodes at x+1 and x+2, then one at y+1, each
			// centred on its tile. A pair whose second character is not a digit adds nothing, and
			// an unknown letter adds nodes on the unchanged tile.
			int currentX = MathUtils.floor(_gamePosition.x);
			int currentY = MathUtils.floor(_gamePosition.y);
			char[] chrs = new char[command.stringValue.length()];
			command.stringValue.getChars(0, chrs.length, chrs, 0);
			
			// Parse the walk string
			for (int index = 0; index < chrs.length; ++index)
			{
				if (chrs.length > index + 1)
				{
					if (LocalData.IsNumeric("" + chrs[index + 1]))
					{
						char chr = chrs[index];
						int amount = Integer.parseInt("" + chrs[index + 1]);
						
						for (int step = 0; step < amount; ++step)
						{
							if (chr == 'd') { currentY--; }
							else if (chr == 'u') { currentY++; }
							else if (chr == 'l') { currentX--; }
							else if (chr == 'r') { currentX++; }
							
							PathNode node = new PathNode();
							node.X = currentX;
							node.Y = currentY;
							node.Vector = new Vector3(node.X + 0.5f, node.Y + 0.5f, 0f);
							_currentPath.add(node);
						}
					}
				}
				
				++index; // Skip every other
			}
			
			StartedWalking();
		}
	}
	
	private void ProcessFocusCommand(MapObject target)
	{
		IsometricMap.FloatTowards(target);
	}
	
	private void ProcessSayCommand(NpcCommand command)
	{
		int portrait = (int) command.numValue;
		String dialogue = command.stringValue;
		UIWindowTextbox.QueueText(dialogue, true, portrait);

		// Consecutive say commands are queued together. The textbox is started and the script
		// blocked only at the last say of a run, so in say, say, walk the box starts on the second
		// say.
		if ((_commands.size <= _currentCommandIndex + 1) || 
				_commands.size > _currentCommandIndex + 1 && _commands.get(_currentCommandIndex + 1).command.toLowerCase().equals("say") == false)
		{
			UIWindowTextbox.StartQueuedText();
			_processing = true;
		}
	}
	
	private void ProcessStartBattleCommand(NpcCommand command)
	{
		int level = (int) command.numValue;
		String battlegroup = command.stringValue;
		AdventureMap.InitiateStagedBattle(level, battlegroup);
		// The script stays blocked until ReturnedFromBattle finds startbattle as the current
		// command.
		_processing = true;
	}
	
	@Override
	protected void ShowInteractButton()
	{
		if (_commands.size > 0)
		{
			super.ShowInteractButton();
		}
	}
	
	@Override
	public void ReturnedFromBattle() 
	{
		if (_processing && _currentCommand != null && _currentCommand.equals("startbattle"))
		{
			_processing = false;
		}
	}

	@Override
	public void UpdateInteraction(final MapObject player)
	{
		// The non-short-circuit | evaluates both flags; a script that is already running keeps
		// going even after the NPC turns inactive.
		if (_npcData != null && (_active | _activated))
		{
			if (_activated == false)
			{
				if (IsTouching(player))
				{
					// forceInteract starts the script on touch without showing the button, but
					// only when there are commands.
					if (_npcData.forceInteract)
					{
						if (_commands.size > 0)
						{
							_activated = true;
							_currentCommandIndex = 0;
						}
					}
					else
					{
						ShowInteractButton();
					}
				}
				else if (IsTouching(player) == false)
				{
					HideInteractButton();
				}
			}
			else
			{
				ProcessCommands();
				
				if (_processing == false)
				{
					// The script resets only after it has finished and the player is no longer
					// touching, so the player has to step away before it can trigger again.
					if (IsTouching(player) == false && _finished)
					{
						_activated = false;
						_finished = false;
					}
				}
				else
				{
					// Say waits for the textbox to finish. Every other blocking command goes
					// through the timer check, which only ends a wait; walks are ended by
					// FinishedWalking and battles by ReturnedFromBattle.
					if (_currentCommand.equals("say"))
					{
						if (UIWindowTextbox.Finished())
						{
							_processing = false;
						}
					}
					else
					{
						if (_waitFinishedTime != 0 && TimeUtils.millis() >= _waitFinishedTime)
						{
							_waitFinishedTime = 0;
							_processing = false;
						}
					}
				}
			}
		}
	}
}
