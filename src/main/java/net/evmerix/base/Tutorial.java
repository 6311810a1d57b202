/*
 * Runs a chain of scripted tutorial steps and shows hint dialogue in the shared textbox. Load
 * picks the saved step, or the starting key, and looks it up in DataFactory.Tutorials. Each game
 * hook then passes an event name to CheckCurrentTutorial, which plays the step's lines only when
 * that name matches the step's gameEvent, then moves along nextEvent. The current step and
 * _nextEvent are static state shared by every method, so until Load finds a step, the hooks only
 * show their fixed hints. Those separate hints depend on progress ids in LocalData, not on the
 * step chain.
 */
package net.evmerix.base;

import net.evmerix.data.DataFactory;
import net.evmerix.data.TutorialData;
import net.evmerix.ui.window.UIWindowTextbox;
import net.evmerix.world.WorldMap;

public class Tutorial {
    public static final String DATABOX_TUTORIAL_1_KEY = "db1-tut";
    public static final String WORKSHOP_TUTORIAL_1_KEY = "ws1-tut";
    public static final String WORKSHOP_TUTORIAL_2_KEY = "ws2-tut";

    /**
     * Step waiting for its game event. It is null once the chain has run past its last known key,
     * or when Load found no entry for the saved key.
     */
    private static TutorialData _currentTutorial;
    private static final String _startingTutorialKey = "BattleTutorial";

    public static int TUTORIAL_ITEM_ID = 31;
    public static String USE_ITEM_TUTORIAL_ID = "invTut1";
    public static String USE_WORLD_MAP_BUTTON_TUTORIAL_ID = "pap-intro";
    public static String WORLD_MAP_TUTORIAL_KEY = "wm-tut";

    /**
     * Key of the step to resume from when no data entry exists for it; GetCurrentEventName falls
     * back to it while _currentTutorial is null.
     */
    private static String _nextEvent = "";

    public static boolean UseItemTutorialComplete() {
        return LocalData.ProgressIds.contains(USE_ITEM_TUTORIAL_ID, false);
    }
    public static boolean UseWorldMapButtonTutorialComplete() {
        return LocalData.ProgressIds.contains(USE_WORLD_MAP_BUTTON_TUTORIAL_ID, false);
    }

    public static void Load() {
        _nextEvent = LocalData.GetTutorialState();
        // A missing or empty saved state means no recorded progress, so the chain starts from
        // _startingTutorialKey.
        if (_nextEvent == null || _nextEvent.isEmpty())
            _nextEvent = _startingTutorialKey;

        // An unknown key leaves _currentTutorial unchanged, so no step runs, and the key is still
        // reported through _nextEvent.
        if (DataFactory.Tutorials.containsKey(_nextEvent))
            _currentTutorial = DataFactory.Tutorials.get(_nextEvent);
    }

    public static String GetCurrentEventName() {
        return _currentTutorial != null ? _currentTutorial.eventName : _nextEvent;
    }

    private static void CheckCurrentTutorial(String gameEvent) {
        // Events that don't match the current step's gameEvent are ignored, so hooks fired out of
        // order don't advance the chain.
        if (_currentTutorial != null && _currentTutorial.gameEvent.equals(gameEvent)) {
            // The first line replaces the textbox contents and the rest are queued behind it.
            for (int i = 0; i < _currentTutorial.text.size; i++) {

                // The portrait list may be shorter than the text list, and lines without an entry
                // get -1. For example, three lines with two portraits show the third line with -1.
                int portraitIndex = -1;
                if (_currentTutorial.cappiPortraits.size > i)
                    portraitIndex = _currentTutorial.cappiPortraits.get(i);

                if (i == 0)
                    UIWindowTextbox.SetTextbox(_currentTutorial.text.get(i), true, portraitIndex);
                else
                    UIWindowTextbox.QueueText(_currentTutorial.text.get(i), true, portraitIndex);
            }

            // Advances right after queuing, so the same event firing again does not replay these
            // lines.
            GetNextTutorial();
        }
    }

    private static void GetNextTutorial() {
        if (_currentTutorial != null) {
            // If nextEvent names an existing entry, the chain moves to it; otherwise the chain
            // ends here.
            if (DataFactory.Tutorials.containsKey(_currentTutorial.nextEvent)) {
                _currentTutorial = DataFactory.Tutorials.get(_currentTutorial.nextEvent);
                Logger.Log("Got next tutorial" + _currentTutorial.eventName);
            } else {
                // Keeps the missing key so GetCurrentEventName can still report where the chain
                // stopped.
                _nextEvent = _currentTutorial.nextEvent;
                Logger.Log("No tutorial: " + _currentTutorial.nextEvent);
                Logger.Log("Ending tutorial.");
                // Writes the next key into the finished step's eventName before the reference is
                // dropped.
                _currentTutorial.eventName = _currentTutorial.nextEvent;
                _currentTutorial = null;
            }
        }

        // Called on every invocation, including when _currentTutorial was already null.
        WorldMap.MapNodesReceived();
    }

    public static boolean CanShowWorkshop() {
        // The workshop is allowed unless the current step's eventName is one of the four listed
        // names. The single bar evaluates all four comparisons. With no current step it is always
        // allowed.
        return _currentTutorial == null ||
                !(_currentTutorial.eventName.equals("WorldMap") |
                        _currentTutorial.eventName.equals("WorldMapNode") |
                        _currentTutorial.eventName.equals("IsometricMap") |
                        _currentTutorial.eventName.equals("Battle"));
    }

    public static void SwitchedToWorldMap() {
        CheckCurrentTutorial("SwitchedToWorldMap");

        // Shown on every switch to the world map until the world map progress id appears in
        // LocalData; nothing here records that id.
        if (!WorldMapTutorialComplete()) {
            UIWindowTextbox.SetTextbox(
                    "If we're gonna be kickin' the many  booties of many beasts,  we're gonna need some supplies!",
                    true, 0);
            UIWindowTextbox.QueueText(
                    "Let's head back to the workshop and see if we can scrounge up somethin' useful!",
                    true, 1);
        }
    }
    public static boolean WorldMapTutorialComplete() {
        return LocalData.ProgressIds.contains(WORLD_MAP_TUTORIAL_KEY, false);
    }

    public static void SwitchedToIsometricMap() {
        CheckCurrentTutorial("SwitchedToIsometricMap");
    }

    public static void NodeWasTouched() {
        CheckCurrentTutorial("NodeWasTouched");
    }

    public static void BattleStarted() {
        CheckCurrentTutorial("BattleStarted");
    }

    public static void SwitchedToWorkshop() {
        CheckCurrentTutorial("SwitchedToWorkshop");

        // Same pattern: shown on each workshop visit until the first workshop progress id is
        // stored.
        if (!WorkshopTutorialPart1Complete()) {
            UIWindowTextbox.SetTextbox(
                    "Huh, I guess Pappy's right, this is sort of just... a hole.",
                    true, 0);
            UIWindowTextbox.QueueText(
                    "Unpaid bills, piles of rubble. That desk. There's barely room for anything in this dump.",
                    true, 0);
            UIWindowTextbox.QueueText(
                    "We've got enough room for a DIY Potion Pot, though!",
                    true, 1);
            UIWindowTextbox.QueueText(
                    "Open up the craft window and get that puppy placed!",
                    true, 1);
        }
    }

    public static void FirstCraftComplete() {
        // Shown only once the second workshop progress id is already stored.
        if (WorkshopTutorialPart2Complete()) {
            UIWindowTextbox.SetTextbox("Once you've finish this potion, let's try out that map Pappy gave us!",
                    true, 0);
            UIWindowTextbox.QueueText("There's a whole world of  opportunity out there.",
                    true, 1);
        }
    }

    public static void BattleItemDropped() {
        CheckCurrentTutorial("BattleItemDropped");
    }

    public static void BattleFinished() {
        CheckCurrentTutorial("BattleFinished");
    }

    public static boolean WorkshopTutorialPart1Complete() {
        return LocalData.ProgressIds.contains(WORKSHOP_TUTORIAL_1_KEY, false);
    }

    public static boolean WorkshopTutorialPart2Complete() {
        return LocalData.ProgressIds.contains(WORKSHOP_TUTORIAL_2_KEY, false);
    }

    public static boolean DataboxPart1Complete() {
        return LocalData.ProgressIds.contains(DATABOX_TUTORIAL_1_KEY, false);
    }

    /**
     * This method and the databox text methods below show their lines unconditionally, so callers
     * must decide when each one applies.
     */
    public static void ShowWorkshopCraftText() {
        UIWindowTextbox.SetTextbox("Geez, we barely had room for just this...",
                true, 0);
        UIWindowTextbox.QueueText("Well, let's brew a potion and speed it up so we can get back out there!",
                true, 1);
    }

    public static void ShowDataboxText() {
        UIWindowTextbox.SetTextbox("How 'bout we sell some items and make some dough!",
                true, 1);
        UIWindowTextbox.QueueText("Check out the ol' databox.",
                true, 0);
    }

    public static void ShowDataboxText2() {
        UIWindowTextbox.SetTextbox("Alright let's get started, tapping on that money bag is the first step towards making some fat stacks.",
                true, 0);
        UIWindowTextbox.QueueText("...and Cappi loves him some fat stacks.",
                true, 1);
    }

    public static void ShowDataboxText3() {
        UIWindowTextbox.SetTextbox("Let's select what we want to sell and sell it for as much as we can!",
                true, 0);
        UIWindowTextbox.QueueText("I can almost taste that sweet coin comin' our way.",
                true, 1);
    }
}
