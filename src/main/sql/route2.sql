-- Route 2, "de Hackers": the hackers of ARTonymous want to switch off a museum's alarm. The code word is
-- made of the first letters of the clue answers, in the order the code screen shows them (clue ids 0, 1,
-- 3, 4, 2): K, U, N, S, T. Value types: 0 text, 1 number.
INSERT INTO settings VALUES ('gent', 17, 14, 51.062, 3.735, 51.040, 3.712, 5400, 0, NULL, 'KUNST', 0);

INSERT INTO location (_id, location_nbr, location_name, latitude, longitude, location_marker_filename, location_info) VALUES
    (0, 1, 'Sint-Michielsbrug', 51.05410, 3.71980, '', 'De brug over de Leie met zicht op de drie torens.'),
    (1, 2, 'Graslei', 51.05500, 3.72050, '', 'De kade met de gildehuizen.'),
    (2, 3, 'Groentenmarkt', 51.05630, 3.72150, '', 'Het plein bij het Groot Vleeshuis.'),
    (3, 4, 'Patershol', 51.05850, 3.72350, '', 'Een oude wijk met smalle straatjes.'),
    (4, 5, 'Vrijdagmarkt', 51.05680, 3.72600, '', 'Het grote plein met het standbeeld van Jacob van Artevelde.'),
    (5, 6, 'Sint-Baafskathedraal', 51.05300, 3.72700, '', 'De kathedraal van Gent.');

-- Tool types: 0 wiretap, 1 hacking, 3 anagram, 4 C14 scanner, 10 question, 11 multiple choice with tracking.
-- The radar of tool 1 leads to the Groentenmarkt, whose tool then opens at once.
INSERT INTO tool VALUES
    (0, 0, 1, 'De hackers lieten een versleuteld bericht achter op een openbaar netwerk.\nKraak het.',
        'Welk woord staat in het bericht?', 'briefing_hackers', 'tool_hacking.png', 0),
    (1, 1, 11, 'Een hacker heeft zich verstopt. Kies het juiste antwoord en volg dan zijn signaal.',
        'Waar heeft de hacker zich verstopt?', 'briefing_hackers', 'tool_multiplechoice.png', 1),
    (2, 2, 3, 'Een woord van de hackers is door elkaar geschud. Schud je toestel om de letters te ordenen.',
        'Welk woord vormen de letters?', 'briefing_hackers', 'tool_anagram.png', 0),
    (3, 3, 0, 'We tapten een gesprek van ARTonymous af. Luister goed.',
        'Welk woord hoorde je?', 'briefing_hackers', 'tool_wiretap.png', 0),
    (4, 4, 10, 'Op de Vrijdagmarkt vonden we een raadsel van de hackers.',
        'Wat is het antwoord?', 'briefing_hackers', 'tool_question.png', 0),
    (5, 5, 4, 'In de kathedraal hangt het doelwit van de hackers. Zoek het met de C14-scanner.',
        'Wat vond je?', 'briefing_hackers', 'tool_c14.png', 0);

INSERT INTO tool_data (tool_id, data_type, value_type, value) VALUES
    (0, 'password', 0, 'ARTonymous'),
    (0, 'explanation', 0, 'Het wachtwoord is de naam van de hackersgroep.'),
    (0, 'hackinghint', 0, 'Lees de briefing nog eens.'),
    (0, 'hackingtext', 0, 'AAN: ARTonymous\n\nWe ontmoeten elkaar bij de KRAANLEI.'),
    (1, 'correctanswerindex', 1, '1'),
    (1, 'answeroption0', 0, 'Aan de Korenmarkt'),
    (1, 'answeroption1', 0, 'Aan de Groentenmarkt'),
    (1, 'answeroption2', 0, 'Aan de Kouter'),
    (1, 'multiplechoicehint', 0, 'Groenten verkopen doe je op een markt.'),
    (1, 'locationlat', 1, '51.05610'),
    (1, 'locationlng', 1, '3.72130'),
    (2, 'numberofrows', 1, '2'),
    (2, 'numberofcolumns', 1, '3'),
    (2, 'valuetype', 1, '1'),
    (2, 'horizontalSpacingPercentage', 0, '0.05,0.05,0.05,0.05'),
    (2, 'verticalSpacingPercentage', 0, '0.1,0.1,0.1'),
    (2, 'initial', 0, 'L,E,U,G,T,I'),
    (2, 'correct', 0, 'U,I,T,L,E,G'),
    (3, 'audiofile', 0, 'wiretap_hackers'),
    (3, 'cantfindhint', 0, 'Het gesprek gaat over een TUNNEL.'),
    (4, 'explanation', 0, 'Los het raadsel op.'),
    (4, 'text', 0, 'Ik heb een kop maar geen hoofd en ik word in de muur geslagen. Wat ben ik?'),
    (5, 'c14hint', 0, 'Het doelwit hangt in de kathedraal.'),
    (5, 'foundtext', 0, 'Gevonden! Het doelwit is een SCHILDERIJ.'),
    (5, 'overlayimage', 0, 'c14_overlay.png'),
    (5, 'foundimage', 0, 'c14_found_painting.png'),
    (5, 'locationlat', 1, '51.05310'),
    (5, 'locationlng', 1, '3.72680');

INSERT INTO hint (tool_id, hint_order, value_type, hint_value) VALUES
    (0, 0, 0, 'Het wachtwoord is ARTonymous.'),
    (1, 0, 0, 'Waar koop je groenten?'),
    (2, 0, 0, 'Het woord begint met een U.'),
    (3, 0, 0, 'Luister naar het einde van het gesprek.'),
    (4, 0, 0, 'Denk aan gereedschap.'),
    (5, 0, 0, 'Kijk in de richting van de pijl en scan als je dichtbij bent.');

INSERT INTO clues (_id, location_id, value_type, value, correct_value, extra_hint) VALUES
    (0, 0, 0, NULL, 'KRAANLEI', 'Het bericht noemde een straat aan de Leie.'),
    (1, 2, 0, NULL, 'UITLEG', 'De letters vormen UITLEG.'),
    (2, 3, 0, NULL, 'TUNNEL', 'Het gesprek ging over een tunnel.'),
    (3, 4, 0, NULL, 'NAGEL', 'Een kop maar geen hoofd: een nagel.'),
    (4, 5, 0, NULL, 'SCHILDERIJ', 'Het doelwit in de kathedraal is een schilderij.');

INSERT INTO point_of_interest (_id, poi_name, poi_description, poi_latitude, poi_longitude, poi_marker_filename, location_id) VALUES
    (0, 'Korenlei', 'De kade tegenover de Graslei.', 51.05510, 3.71980, '', -1),
    (1, 'Gravensteen', 'De burcht van de graven van Vlaanderen.', 51.05730, 3.72080, '', 0),
    (2, 'Groot Vleeshuis', 'De overdekte hal van de vleeshouwers.', 51.05600, 3.72180, '', 1),
    (3, 'Kraanlei', 'De straat langs de Leie in het Patershol.', 51.05760, 3.72300, '', 2),
    (4, 'Dulle Griet', 'Een reusachtig kanon aan de Vrijdagmarkt.', 51.05650, 3.72520, '', 3),
    (5, 'Belfort', 'De toren met de draak.', 51.05380, 3.72490, '', 4);
