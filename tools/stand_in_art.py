#!/usr/bin/env python3
"""Makes the stand-in art in assets/images: for every region of every atlas one solid shape in its own colour,
with a word where the picture alone has to say what it is (a button, a card, a flag), and a solid colour for each
theme background. Nothing is drawn by hand: each picture is a plain ImageMagick shape. Run it from the project's root:
python3 tools/stand_in_art.py (it needs ImageMagick's convert and the DejaVu fonts)."""
import colorsys, math, os, subprocess, tempfile

IMAGES = 'assets/images'
CONVERT = '/usr/bin/convert'
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
DARK, WHITE = '#202020', '#ffffff'
TMP = tempfile.mkdtemp()


def hue(i, n, s=0.55, v=0.85):
    r, g, b = colorsys.hsv_to_rgb((i * 0.618034) % 1.0 if n == 0 else i / n, s, v)
    return '#%02x%02x%02x' % (int(r * 255), int(g * 255), int(b * 255))


def ink(fill):
    """Dark text on a light fill, white on a dark one."""
    r, g, b = (int(fill[k:k + 2], 16) for k in (1, 3, 5))
    return DARK if 0.299 * r + 0.587 * g + 0.114 * b > 120 else WHITE


def shape_draw(shape, w, h):
    m = 1
    if shape == 'rect':
        return 'rectangle %d,%d %d,%d' % (m, m, w - 1 - m, h - 1 - m)
    if shape == 'flag':
        t = h // 6
        return 'rectangle %d,%d %d,%d' % (m, t, w - 1 - m, h - 1 - t)
    if shape == 'circle':
        return 'ellipse %d,%d %d,%d 0,360' % (w // 2, h // 2, w // 2 - 2, h // 2 - 2)
    if shape == 'tall':
        return 'roundrectangle %d,%d %d,%d 6,6' % (w // 4, 2, w - 1 - w // 4, h - 3)
    if shape == 'wide':
        return 'roundrectangle %d,%d %d,%d 6,6' % (2, h // 4, w - 3, h - 1 - h // 4)
    if shape == 'left':
        return 'polygon %d,%d %d,%d %d,%d' % (w - 4, 3, w - 4, h - 4, 3, h // 2)
    if shape == 'right':
        return 'polygon %d,%d %d,%d %d,%d' % (3, 3, 3, h - 4, w - 4, h // 2)
    if shape == 'down':
        return 'polygon %d,%d %d,%d %d,%d' % (3, h // 4, w - 4, h // 4, w // 2, h - 1 - h // 4)
    if shape == 'star':
        pts = []
        for k in range(10):
            rad = (w / 2 - 2) if k % 2 == 0 else (w / 5)
            a = math.pi / 2 + k * math.pi / 5
            pts.append('%d,%d' % (w / 2 + rad * math.cos(a), h / 2 - rad * math.sin(a)))
        return 'polygon ' + ' '.join(pts)
    r = {'rrect': max(4, min(w, h) // 8), 'ninepatch': 8, 'card': max(4, w // 12), 'oval': w // 3, 'table': 24}[shape]
    return 'roundrectangle %d,%d %d,%d %d,%d' % (m, m, w - 1 - m, h - 1 - m, r, r)


def tile(path, w, h, shape, fill, word=None, text=None, cut=False, ring=0, size=None, box=0.8, suit=None, edge=None,
         low=False):
    """One region: the shape filled (or, with ring, outlined; edge gives it a border of that colour), and the word
    centred on it (low: near the bottom); cut punches the word out.
    A card's suit goes in small under its rank."""
    args = [CONVERT, '-size', '%dx%d' % (w, h), 'xc:none']
    if ring:
        args += ['-fill', 'none', '-stroke', fill, '-strokewidth', str(ring)]
    else:
        args += ['-fill', fill, '-stroke', edge or 'none', '-strokewidth', '3']
    args += ['-draw', shape_draw(shape, w, h)]
    lines = [(word, ['-pointsize', str(size)] if size else ['-size', '%dx%d' % (int(w * box), int(h * box))],
              '+0%+d' % (-h // 8 if suit else h * 3 // 8 if low else 0))] if word else []
    if suit:
        fit = ['-pointsize', '30'] if len(suit) == 1 else ['-size', '%dx%d' % (int(w * 0.86), h // 5)]
        lines.append((suit, fit, '+0+%d' % (h // 5)))
    for text_, fit, at in lines:
        label = ['-stroke', 'none', '-background', 'none', '-fill', 'black' if cut else (text or ink(fill)),
                 '-font', FONT, '-gravity', 'center', '+pointsize', *fit, 'label:' + text_]
        args += ['(', *label, ')', '-gravity', 'center', '-geometry', at,
                 '-compose', 'DstOut' if cut else 'Over', '-composite']
    subprocess.run(args + [path], check=True)


def atlas(name, regions, filter_='Linear', width=1024):
    """regions: (region name, w, h, tile arguments). Packs the tiles in rows on one page and writes the atlas."""
    x = y = row = 0
    placed, used_w = [], 0
    for i, (rname, w, h, kw) in enumerate(regions):
        if x + w + 2 > width:
            x, y, row = 0, y + row + 2, 0
        path = os.path.join(TMP, '%s_%d.png' % (name, i))
        tile(path, w, h, **kw)
        placed.append((rname, path, x + 1, y + 1, w, h))
        x += w + 2
        row = max(row, h)
        used_w = max(used_w, x)
    page_w, page_h = used_w, y + row + 2
    args = [CONVERT, '-size', '%dx%d' % (page_w, page_h), 'xc:none']
    for _, path, px, py, _, _ in placed:
        args += [path, '-geometry', '+%d+%d' % (px, py), '-composite']
    subprocess.run(args + ['-strip', os.path.join(IMAGES, name + '.png')], check=True)
    with open(os.path.join(IMAGES, name + '.atlas'), 'w') as out:
        out.write('%s.png\nsize: %d, %d\nformat: RGBA8888\nfilter: %s, %s\nrepeat: none\n'
                  % (name, page_w, page_h, filter_, filter_))
        for rname, _, px, py, w, h in placed:
            out.write('%s\n  bounds: %d, %d, %d, %d\n' % (rname, px, py, w, h))


def names(name):
    """The region names of an atlas as it stands, in its order."""
    with open(os.path.join(IMAGES, name + '.atlas')) as f:
        lines = [l.rstrip('\n') for l in f]
    return [l for l in lines[5:] if l and not l.startswith(' ')]


def R(rname, w, h, shape, fill, **kw):
    return (rname, w, h, dict(shape=shape, fill=fill, **kw))


# The skin's own regions: white shapes that the skin tints (check-on dark, check-off light; button-up and -down).
atlas('uiskin', [R('white', 4, 4, 'rect', WHITE), R('knob', 12, 12, 'circle', WHITE),
                 R('check', 16, 16, 'rect', WHITE), R('field', 16, 16, 'rect', WHITE)], 'Nearest', 64)

C = 96, 144  # a card's shape
tinted = dict(fill=WHITE, cut=True, box=0.92)  # the code tints these with the theme's text colour
ui = [R('shadow', *C, 'card', '#00000059'), R('colorBorder', *C, 'card', WHITE, ring=8),
      R('colorOverLayer', *C, 'card', WHITE),
      R('blue_button00', 64, 64, 'ninepatch', '#2f6fb8'), R('blue_button01', 64, 64, 'ninepatch', '#1d4a80'),
      R('black_button00', 64, 64, 'ninepatch', '#4a4a4a'), R('black_button01', 64, 64, 'ninepatch', '#2a2a2a'),
      R('quarzo_panel', 64, 64, 'ninepatch', '#263445', edge='#7da2c8'), R('blue_sliderDown', 64, 64, 'circle', '#1e6fc8'),
      R('butsettings2', 64, 64, 'rrect', word='Settings', **tinted), R('buthelp2', 64, 64, 'rrect', word='Help', **tinted),
      R('buttheme', 64, 64, 'rrect', word='Theme', **tinted), R('butquit', 64, 64, 'rrect', word='Quit', **tinted),
      R('icon_premium', 64, 64, 'star', '#f2b705'), R('ic_launcher', 64, 64, 'rrect', '#2e7d32', word='Cards'),
      R('menu_play', 64, 64, 'right', '#ffd54f'), R('menu_player1', 64, 64, 'circle', '#ff8a65'),
      R('menu_player2', 64, 64, 'wide', '#ce93d8'), R('menu_online', 64, 64, 'circle', '#4fc3f7'),
      R('menu_stats', 64, 64, 'tall', '#aed581'), R('menu_online1', 64, 64, 'circle', '#ffb74d'),
      R('menu_online2', 64, 64, 'wide', '#90caf9'), R('menu_leaderboards', 64, 64, 'tall', '#f06292'),
      R('butback', 64, 64, 'rrect', word='Back', **tinted), R('butmenu', 64, 64, 'rrect', word='Menu', **tinted),
      R('butdeck', 64, 64, 'rrect', word='Deck', **tinted), R('butundo', 64, 64, 'rrect', word='Undo', **tinted),
      R('butinfo', 64, 64, 'circle', '#4fc3f7'), R('buthome', 64, 64, 'circle', '#81c784'),
      R('buthelp', 64, 64, 'circle', '#ffd54f'), R('butsettings', 64, 64, 'circle', '#b0bec5'),
      R('butstats', 64, 64, 'circle', '#f48fb1'), R('butshare', 64, 64, 'circle', '#ce93d8'),
      R('grey_button00', 64, 64, 'ninepatch', '#f4f4f4'), R('green_button00', 64, 64, 'ninepatch', '#2e8b3e'),
      R('deck', 64, 64, 'rrect', '#8d6e63', word='Deck'), R('icon_wifi', 64, 64, 'circle', WHITE),
      R('grey_circle', 64, 64, 'circle', '#9e9e9e'), R('blue_boxTick', 64, 64, 'rrect', '#1e6fc8', word='\u2713'),
      R('grey_box', 64, 64, 'rrect', '#bdbdbd'), R('blue_boxCheckmark', 64, 64, 'rrect', '#1e6fc8', word='\u2713'),
      R('numpla2', 64, 64, 'rrect', '#80cbc4', word='2'), R('numpla3', 64, 64, 'rrect', '#9fa8da', word='3'),
      R('numpla4', 64, 64, 'rrect', '#ffcc80', word='4'), R('numpla104', 64, 64, 'rrect', '#ef9a9a', word='2+2'),
      R('trans_button00', 64, 64, 'ninepatch', '#00000073'),
      R('fountain1', 64, 64, 'circle', WHITE), R('fountain2', 64, 64, 'rrect', WHITE),
      R('butupdate', 64, 64, 'rrect', word='Sort', **tinted),
      R('butautogroup0', 64, 64, 'rrect', WHITE, ring=5, word='Auto', text=WHITE),
      R('butautogroup1', 64, 64, 'rrect', word='Auto', **tinted),
      R('table4', 96, 96, 'table', '#2e6b30'), R('butchat', 64, 64, 'circle', '#fff59d', word='Chat'),
      R('butemoji', 64, 64, 'circle', '#ffe082', word=':)'),
      R('led0', 64, 64, 'circle', '#757575'), R('led1', 64, 64, 'circle', '#00c853'),
      R('arrow_left', 64, 64, 'left', '#1e6fc8'), R('arrow_right', 64, 64, 'right', '#1e6fc8'),
      R('triangledown', 64, 64, 'down', '#616161'),
      R('medal1', 64, 64, 'circle', '#ffd700', word='1'), R('medal2', 64, 64, 'circle', '#c0c0c0', word='2'),
      R('medal3', 64, 64, 'circle', '#cd7f32', word='3'),
      R('orientation0', 64, 64, 'circle', '#80deea', word='Auto'),
      R('orientation1', 64, 64, 'tall', '#80deea', word='Tall', box=0.5),
      R('orientation2', 64, 64, 'wide', '#80deea', word='Wide', box=0.5),
      R('finished', 64, 64, 'circle', '#43a047', word='\u2713')]
ui += [R('fontsize%d' % k, 64, 64, 'rrect', '#fff3c4', word='A', size=8 + 8 * k) for k in range(1, 6)]
assert [r[0] for r in ui] == names('uicontrols')
atlas('uicontrols', ui)

atlas('uimenu', [R('title', 256, 128, 'rrect', '#1b5e20', word='Cards')] +
      [R('title' + l, 256, 128, 'rrect', '#7b1fa2', word='Brisca') for l in ('es', 'en', 'pt')])
atlas('langs', [R(l, 64, 64, 'flag', c, word=l.upper()) for l, c in (('en', '#3949ab'), ('es', '#c62828'))])
atlas('particles', [R('particlecircle', 32, 32, 'circle', WHITE), R('particlestar', 32, 32, 'star', WHITE)])
atlas('help', [R('help', 64, 64, 'circle', '#ffd54f', word='?')])

av = names('avatars')
atlas('avatars', [R(n, 64, 64, 'circle', hue(i, len(av), 0.45, 0.9),
                    word=('AI ' + n[8:]) if n.startswith('avataria') else n) for i, n in enumerate(av)])
fl = names('flags')
atlas('flags', [R(n, 64, 64, 'flag', hue(i, 0, 0.6, 0.8), word=n.upper(), size=24) for i, n in enumerate(fl)])
apps = names('quarzoapps')
atlas('quarzoapps', [R(n, 64, 64, 'rrect', hue(i, len(apps), 0.6, 0.75)) for i, n in enumerate(apps)])

faces_emo = {'emo01': ':)', 'emo02': ':D', 'emo03': ':(', 'emo04': ';)', 'emo06': ':O', 'emo07': ':P',
             'emo08': '>:(', 'emo09': '<3'}
atlas('reactions', [R(n, 64, 64, 'circle', hue(i, 8, 0.5, 0.95), word=faces_emo[n])
                    for i, n in enumerate(names('reactions'))])
emoji = {'1f600': ':D', '1f601': '^^', '1f602': 'XD', '1f603': ':)', '1f609': ';)', '1f60a': ':]', '1f60d': '*_*',
         '1f60e': 'B)', '1f610': ':|', '1f612': ':/', '1f618': ':*', '1f61b': ':P', '1f621': '>:(', '1f622': ":'(",
         '1f62d': 'T_T', '1f631': ':O', '1f44b': 'hi', '1f44d': '+1', '1f44e': '-1', '1f44f': 'clap',
         '1f64f': 'thx', '1f389': 'yay', '1f3c6': 'cup', '2764': '<3'}
atlas('emojis25', [R(n, 32, 32, 'circle', hue(i, 24, 0.45, 0.98), word=emoji[n], text=DARK, box=0.85)
                   for i, n in enumerate(names('emojis25'))], width=256)

# Card backs: dark fills, the number small at the bottom, so that no back reads as a face.
atlas('rev', [R('reverso%d' % k, *C, 'card', hue(k - 1, 25, 0.7, 0.55), word=str(k), size=14, low=True)
              for k in range(1, 26)])

# Themes: the background of each theme in a colour that its text colour (Settings2) reads on.
themes = {10: '#0d4d3a', 11: '#263238', 12: '#e8dcb5', 13: '#1a237e', 14: '#23304a', 15: '#6d1b1b', 16: '#bbdefb',
          17: '#e1d5e7', 18: '#d7ccc8', 19: '#4a148c', 20: '#dcedc8', 21: '#4e342e', 22: '#bf360c'}
theme_text = {10: '#ccffcc', 11: '#bbbbbb', 12: '#000000', 13: '#cccccc', 14: WHITE, 15: WHITE, 16: '#202080',
              17: '#5c3566', 18: '#000000', 19: WHITE, 20: '#002000', 21: WHITE, 22: WHITE,
              1: '#cde7f2', 2: '#1a288a', 3: '#1e824c', 4: '#ccffcc', 99: WHITE}
solid = {1: '#2861af', 2: '#f2f2f2', 3: '#202020', 4: '#034c03', 99: '#4200e9'}
for t, c in themes.items():
    for o in 'vh':
        subprocess.run([CONVERT, '-size', '16x16', 'xc:' + c, '-quality', '95',
                        os.path.join(IMAGES, 'back%d%s.jpg' % (t, o))], check=True)
atlas('backs', [R(n, 64, 64, 'rrect', {**themes, **solid}[int(n)], word=n, text=theme_text[int(n)])
                for n in names('backs')])

# The decks: one colour a suit, the rank big and the suit under it. Spanish suits 1-4 are oros, copas, espadas
# and bastos; the French decks show them as diamonds, hearts, spades and clubs.
SUITS = ['#c99a06', '#c62828', '#1565c0', '#2e7d32']


def deck(name, prefix, suits, style, ranks, shape='card'):
    s, v = style
    regions = []
    rank_word = (lambda r: {1: 'A', 11: 'J', 12: 'Q', 13: 'K'}.get(r, str(r))) if ranks == 13 else str
    for suit in range(4):
        base = colorsys.rgb_to_hsv(*(int(SUITS[suit][k:k + 2], 16) / 255 for k in (1, 3, 5)))
        r, g, b = colorsys.hsv_to_rgb(base[0], s, v)
        fill = '#%02x%02x%02x' % (int(r * 255), int(g * 255), int(b * 255))
        for rank in range(1, ranks + 1):
            regions.append(R('%s%02d' % (prefix, suit * ranks + rank), *C, shape, fill, size=44,
                             word=rank_word(rank), suit=suits[suit]))
    regions.append(R(prefix + '99', *C, shape, '#37474f', word='99', size=14, low=True))
    assert [r[0] for r in regions] == names(name)
    atlas(name, regions)


spanish, italian = ['Oros', 'Copas', 'Espadas', 'Bastos'], ['Denari', 'Coppe', 'Spade', 'Bastoni']
french = ['\u2666', '\u2665', '\u2660', '\u2663']
deck('deckspanish48', 's', spanish, (0.85, 0.75), 12)
deck('deckspanish48_sol', 's', spanish, (0.7, 0.6), 12, 'oval')
deck('deckspanish48_old', 'a', spanish, (0.6, 0.45), 12, 'rect')
for n in ('deckspanish', 'deckspanish_sol', 'deckspanish_old'):  # the 40-card decks are the same cards
    with open(os.path.join(IMAGES, n.replace('spanish', 'spanish48') + '.atlas')) as f48, \
            open(os.path.join(IMAGES, n.replace('spanish', 'spanish40') + '.atlas'), 'w') as f40:
        f40.write(f48.read())
deck('deckitalian_nap', 'i', italian, (0.5, 0.55), 12, 'oval')
deck('deckpoker_d', 'p', french, (0.85, 0.75), 13)
deck('deckpoker_f', 'p', french, (0.7, 0.6), 13, 'oval')
deck('deckpoker_a', 'p', french, (0.6, 0.45), 13, 'rect')
