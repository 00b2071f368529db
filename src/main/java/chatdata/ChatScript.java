/*
 * Holds every line of the chat as string constants: SentMessages gives the text for send buttons 1
 * to 30 plus two follow-up lines, and ReplyMessages gives the answer to each step plus a pool of
 * answers to photos. Step N's button shows sendN and is answered by replyN, as the tests check for
 * the first two steps. Steps 21 to 30 are empty, so only 20 buttons appear and the script ends on
 * the twentieth.
 */
package chatdata;

/**
 * The chat's script as plain data: SentMessages are the user's lines, one per send button, and
 * ReplyMessages the contact's answers. An empty line leaves its button hidden.
 */
public final class ChatScript {
    /**
     * Each number pairs a field with the layout button whose id is send plus that number; the
     * tests look buttons up by that name for every step from 1 to 30.
     */
    public static final class SentMessages {
        public static final String send1 = "Hi! Is this the green guy from up the mountain?";
        public static final String send2 = "I just wanted to wish you happy holidays!";
        public static final String send3 = "Come on, don't you like anything about this season?";
        public static final String send4 = "You have a dog? What's his name?";
        public static final String send5 = "Can I see a picture of Biscuit?";
        public static final String send6 = "He's adorable! Does he help you around the house?";
        public static final String send7 = "What do you eat up there?";
        public static final String send8 = "That sounds lonely. Do you ever visit the town?";
        public static final String send9 = "Maybe they would like to meet you.";
        public static final String send10 = "Show me where you live!";
        public static final String send11 = "It looks beautiful, but a bit empty.";
        public static final String send12 = "What would make your holiday better?";
        public static final String send13 = "I could send you some cocoa!";
        public static final String send14 = "Of course it has marshmallows!";
        public static final String send15 = "Did you just smile?";
        public static final String send16 = "I think you're warming up to the holidays.";
        public static final String send17 = "Will you come down for the holiday dinner?";
        public static final String send18 = "Everyone would love that! Can I tell my friends about you?";
        public static final String send19 = "Thanks for chatting with me, green guy!";
        public static final String send20 = "Happy holidays!";
        /**
         * The tests expect buttons 21 to 30 to stay GONE and the end icons to appear right after
         * send20 is tapped.
         */
        public static final String send21 = "";
        public static final String send22 = "";
        public static final String send23 = "";
        public static final String send24 = "";
        public static final String send25 = "";
        public static final String send26 = "";
        public static final String send27 = "";
        public static final String send28 = "";
        public static final String send29 = "";
        public static final String send30 = "";
        /**
         * In the tests, send5FollowUp becomes the newest text in the chat after the picture that
         * follows reply5, and send10FollowUp after the one that follows reply10, some seconds
         * after each picture loads.
         */
        public static final String send5FollowUp = "There. That is Biscuit in his little antler hat. Do not laugh.";
        public static final String send10FollowUp = "Snow, rocks and silence. Perfect, right?";
    }

    /**
     * In the tests, replyN appears about 6 s after sendN is tapped, and the status reads Typing...
     * in between.
     */
    public static final class ReplyMessages {
        public static final String reply1 = "Who wants to know? It's cold up here and I'm busy.";
        public static final String reply2 = "Holidays... all that noise and jingling down in the town. Hmph.";
        public static final String reply3 = "I like the quiet. And my dog. Mostly my dog.";
        public static final String reply4 = "Biscuit. He's the only one who puts up with me.";
        public static final String reply5 = "Fine. Hold on, I'll send one.";
        public static final String reply6 = "He pulls my sled. Uphill. Both ways.";
        public static final String reply7 = "Soup. Lots of cold soup.";
        public static final String reply8 = "Only when I have to. Those people sing far too loud.";
        public static final String reply9 = "Nobody wants a grump at the party.";
        public static final String reply10 = "Alright, here's the view from my cave.";
        public static final String reply11 = "Empty is peaceful. ...Mostly.";
        public static final String reply12 = "Fewer bells. Maybe a warm cup of cocoa.";
        public static final String reply13 = "Hmph. Only if it has marshmallows.";
        public static final String reply14 = "Then... I suppose I'd say thank you.";
        public static final String reply15 = "No. My face is just cold.";
        public static final String reply16 = "Don't tell anyone. I have a reputation.";
        public static final String reply17 = "Maybe. If Biscuit can come too.";
        /**
         * Ends with a store-page prefix. The chat shows it with the app's package appended, and
         * tapping that bubble opens the store's market details page for the package.
         */
        public static final String reply18 = "Only if they promise not to sing. Tell them to get this app: https://play.google.com/store/apps/details?id=";
        public static final String reply19 = "Yeah, yeah. It wasn't... terrible.";
        public static final String reply20 = "Happy holidays. Now let me get back to my quiet.";
        public static final String reply21 = "";
        public static final String reply22 = "";
        public static final String reply23 = "";
        public static final String reply24 = "";
        public static final String reply25 = "";
        public static final String reply26 = "";
        public static final String reply27 = "";
        public static final String reply28 = "";
        public static final String reply29 = "";
        public static final String reply30 = "";

        /**
         * One of these answers a photo taken with the camera, not a fixed one; the test only
         * checks that the newest bubble is in this array.
         */
        public static final String[] photoReplies = {
                "Hmph. Nice picture, I guess.",
                "Is that you? You look cold.",
                "What is that supposed to be?"
        };
    }
}
